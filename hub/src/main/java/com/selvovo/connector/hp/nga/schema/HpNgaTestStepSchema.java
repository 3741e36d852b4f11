/*
 * Declares the test-step fields for entities that are not manual runs, as chosen by
 * HpNgaIsNotManualRunType. It exposes a text description and a labelled step type as static
 * constants, matching HpNgaTestStepCreationSchema.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.condition.HpNgaIsNotManualRunType;

@ConditionalOperation(HpNgaIsNotManualRunType.class)
public class HpNgaTestStepSchema extends DefineTestStepSchemaOperation {

	public static final Field<String> DESCRIPTION = HpNgaFieldBuilders.getTestStepDescriptionBuilder().create();
	public static final Field<ValueWithLabel> TEST_STEP_TYPE = HpNgaFieldBuilders.getTestStepTypeBuilder().create();
}
