/*
 * Describes LeanKit web links as read back: the same URL and title fields, mapped to the generic
 * location and label, but both marked read-only.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class LeanKitWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {

    /**
     * The builder calls come in a different order here than for TITLE; both fields end up
     * read-only and mapped.
     */
    public static final Field<URI> URL = Fields.newUriField().identity("url").label("URL").readOnly().mapsTo(WebLinkFields.LOCATION).create();
    public static final Field<String> TITLE = Fields.newStringField().identity("title").label("Title").mapsTo(WebLinkFields.LABEL).readOnly().create();
}
