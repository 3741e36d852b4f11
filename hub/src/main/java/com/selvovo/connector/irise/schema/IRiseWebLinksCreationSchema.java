/*
 * Declares the web link creation schema as one required URI field that maps to the generic web
 * link location.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class IRiseWebLinksCreationSchema extends DefineArtifactWebLinkCreationSchemaOperation {
    public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(WebLinkFields.LOCATION).required().create();
}
