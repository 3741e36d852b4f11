/*
 * Declares the single field needed to create an attachment: a required file name that rejects the
 * characters listed in QaSymphonyFieldBuilders.fileName().
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class QaSymphonyAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
	public static final Field<String> FILENAME = QaSymphonyFieldBuilders.fileName().create();

}
