/*
 * Defines what is accepted when creating an attachment: only the required name from the shared
 * attachment builder.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class AsanaAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> NAME = AsanaAttachmentFields.name().create();

}
