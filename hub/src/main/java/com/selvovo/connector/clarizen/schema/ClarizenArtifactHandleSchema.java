/*
 * Declares the handle schema's fields: the shared external ID, and a read-only, required,
 * synthetic type field whose identity is "$type".
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ClarizenArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<String> EXTERNAL_ID = ClarizenFields.EXTERNAL_ID;

	public static final Field<ValueWithLabel> TYPE = ClarizenFieldBuilders.type()
			.readOnly().create();

}
