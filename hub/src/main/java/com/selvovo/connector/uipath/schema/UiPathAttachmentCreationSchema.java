/*
 * Declares the one field needed to create a UiPath attachment: a required file name, left
 * editable, whereas the attachment read schemas make it read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class UiPathAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> FILENAME = UiPathAttachmentFieldBuilders.filename().required().create();
}
