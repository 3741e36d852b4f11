/*
 * Declares the attachment read schema as four static read-only fields: a required ID, a required
 * file name, an optional location URI and a size.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class SharePointAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
    public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).readOnly().required()
            .create();
    public static final Field<URI> URI = Fields.newUriField().mapsTo(AttachmentFields.LOCATION).readOnly().create();
    public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).required()
            .readOnly().create();
    /**
     * SIZE is the only field here marked VOLATILE, and unlike ID and FILENAME it is not required.
     */
    public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).readOnly()
            .volatility(Volatility.VOLATILE).create();
}
