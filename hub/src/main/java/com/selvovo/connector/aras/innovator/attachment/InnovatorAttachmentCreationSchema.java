/*
 * Defines the three fields a caller may supply when creating an attachment: description, file name
 * and file size. Each one comes from a new builder made by the shared builder methods, so its
 * validation rules match the read schema.
 */
package com.selvovo.connector.aras.innovator.attachment;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class InnovatorAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> DESCRIPTION = InnovatorAttachmentFieldBuilders.description().copy().create();
	public static final Field<String> FILENAME = InnovatorAttachmentFieldBuilders.fileName().copy().create();
	public static final Field<Long> FILESIZE = InnovatorAttachmentFieldBuilders.fileSize().copy().create();

}
