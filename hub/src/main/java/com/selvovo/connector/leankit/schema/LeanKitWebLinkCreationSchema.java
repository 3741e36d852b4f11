/*
 * Declares the two fields a user fills in when creating a LeanKit web link: a URI mapped to the
 * generic link location and a string mapped to the generic link label.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class LeanKitWebLinkCreationSchema extends DefineArtifactWebLinkCreationSchemaOperation {

    /**
     * Unlike the read schema's URL, this field is not read-only, so the location can be supplied
     * at creation.
     */
    public static final Field<URI> URL = Fields.newUriField().identity("url").label("URL").mapsTo(WebLinkFields.LOCATION).create();
    public static final Field<String> TITLE = Fields.newStringField().identity("title").label("Title").mapsTo(WebLinkFields.LABEL).create();
}
