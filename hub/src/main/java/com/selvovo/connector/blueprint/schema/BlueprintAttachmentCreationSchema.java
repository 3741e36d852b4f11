/*
 * Declares the fields needed to create an attachment: a required file name and a required size.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class BlueprintAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

    /**
     * Declares the characters <, >, |, * and the double quote illegal in the file name.
     */
    public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
            .illegalCharacters("<>|*\"").required().create();
    public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).required().create();

}
