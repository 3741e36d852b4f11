/*
 * Declares the schema for existing attachments. The file name and id both map onto the standard
 * attachment fields and are read-only, unlike the creation schema, whose file name is required and
 * not read-only.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ToscaAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).readOnly()
			.create();
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).readOnly().create();
}
