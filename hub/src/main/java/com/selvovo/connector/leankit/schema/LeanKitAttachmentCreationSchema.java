/*
 * Lists the fields for creating an attachment. The filename is required and mapped to the standard
 * filename, the description is optional, and the size uses the "attachmentSize" identity.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class LeanKitAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	/**
	 * A filename containing any character from this literal set, such as ':' or '?', is rejected.
	 */
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.illegalCharacters("#;:`<>/?~\\/*|\"'").required().create();
	public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(AttachmentFields.DESCRIPTION).create();
	public static final Field<Long> SIZE = Fields.newLongField().identity("attachmentSize").mapsTo(AttachmentFields.SIZE).create();

}
