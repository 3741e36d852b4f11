/*
 * Person handle schema with one required, read-only Long ID. It is mapped to PERSON_ID and bounded
 * from 0 to Integer.MAX_VALUE by the creator's constants.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class TargetprocessPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	public static final Field<Long> ID = Fields.newLongField().mapsTo(TargetprocessFieldTemplates.PERSON_ID).required()
			.readOnly().minValue(TargetprocessFieldBuilderCreator.LONG_MIN_VALUE)
			.maxValue(TargetprocessFieldBuilderCreator.LONG_MAX_VALUE).create();
}
