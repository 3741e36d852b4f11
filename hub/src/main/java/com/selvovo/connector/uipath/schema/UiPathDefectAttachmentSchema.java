/*
 * Declares the smaller attachment schema for defects, active under UiPathIsDefectType. It has only
 * the read-only file name and ID, without the created, creator and size fields of the general
 * attachment schema.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsDefectType;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathDefectAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

    public static final Field<String> FILENAME = UiPathAttachmentFieldBuilders.filename().readOnly().create();
    public static final Field<String> ID = UiPathAttachmentFieldBuilders.id().readOnly().create();
}
