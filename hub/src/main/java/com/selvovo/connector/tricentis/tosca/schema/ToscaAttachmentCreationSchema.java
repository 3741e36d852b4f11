/*
 * Declares the attachment creation schema: a required file name mapped to the standard attachment
 * filename. It rejects backslash, slash, asterisk, question mark, double quote, angle brackets,
 * pipe and colon.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ToscaAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.illegalCharacters("\\/*?\"<>|:").required().create();
}
