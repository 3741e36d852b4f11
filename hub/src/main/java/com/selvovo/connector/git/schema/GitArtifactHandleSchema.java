/*
 * Defines the Git artifact handle schema. A handle carries only the required, read-only object id,
 * mapped to the same template as GitArtifactSchema.OBJECT_ID.
 */
package com.selvovo.connector.git.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class GitArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	public static final Field<String> OBJECT_ID = Fields.newStringField().mapsTo(GitFieldTemplates.OBJECT_ID).required()
			.readOnly().create();
}
