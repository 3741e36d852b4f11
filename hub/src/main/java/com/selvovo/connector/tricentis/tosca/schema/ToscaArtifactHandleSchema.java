/*
 * Declares the handle schema for Tosca artifacts: the workspace field shared with the other
 * schemas, plus a required, read-only unique id that may not contain a dot or a slash.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	public static final Field<ValueWithLabel> WORKSPACE = ToscaFields.WORKSPACE;

	public static final Field<String> UNIQUE_ID = Fields.newStringField().mapsTo(ToscaFieldTemplates.UNIQUE_ID)
			.illegalCharacters("./").required().readOnly().create();
}
