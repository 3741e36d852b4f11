/*
 * Declares the read-only fields shown for an existing attachment: file name, ID, size, a link to
 * its location and a synthetic flag. Of these, only the size is also marked required.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class BlueprintAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

    public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
            .readOnly().create();

    public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).readOnly().create();

    public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).readOnly().required().create();

    /**
     * The link is a URI and maps to the standard attachment LOCATION field.
     */
    public static final Field<URI> LINK = Fields.newUriField().mapsTo(AttachmentFields.LOCATION).readOnly().create();
    public static final Field<Boolean> SYNTHETIC = Fields.newBooleanField().mapsTo(AttachmentFields.SYNTHETIC).readOnly().create();

}
