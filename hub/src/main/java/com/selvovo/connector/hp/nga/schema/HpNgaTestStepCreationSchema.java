/*
 * Declares the step-creation fields for entities that are not manual runs, as chosen by
 * HpNgaIsNotManualRunType. It exposes two constants instead of overriding defineSchema: a text
 * description and a labelled step type.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.condition.HpNgaIsNotManualRunType;

@ConditionalOperation(HpNgaIsNotManualRunType.class)
public class HpNgaTestStepCreationSchema extends DefineTestStepCreationSchemaOperation {
	/**
	 * Uses the same builder calls as HpNgaTestStepSchema.DESCRIPTION, so both schemas describe
	 * step text alike.
	 */
	public static final Field<String> DESCRIPTION = HpNgaFieldBuilders.getTestStepDescriptionBuilder().create();
	public static final Field<ValueWithLabel> TEST_STEP_TYPE = HpNgaFieldBuilders.getTestStepTypeBuilder().create();
}
