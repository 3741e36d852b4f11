/*
 * Declares the name field for a new Targetprocess attachment, built from the same preset as the
 * read schema's name but left writable.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class TargetprocessDefineArtifactAttachmentCreationSchemaOperation
                extends DefineArtifactAttachmentCreationSchemaOperation {

    public static final Field<String> ATTACHMENT_NAME = TargetprocessFieldBuilders.newAttachmentName().create();

}
