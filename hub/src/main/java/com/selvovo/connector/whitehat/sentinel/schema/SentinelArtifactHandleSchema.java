/*
 * Defines the fields that identify an artifact. These are a read-only type from the shared type
 * builder and a required, read-only numeric ID mapped to the "id" template.
 */
package com.selvovo.connector.whitehat.sentinel.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class SentinelArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> TYPE = 
			SentinelFieldBuilders.type()
			.readOnly()
			.create();

	public static final Field<Long> ID = Fields.newLongField()
			.mapsTo(FieldTemplate.newFieldTemplate("id", "ID"))
			.readOnly()
			.required()
			.create();
}
