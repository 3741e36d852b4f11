/*
 * Declares the web link schema for existing links with the same single required URI location field
 * as the creation schema.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class IRiseWebLinksSchema extends DefineArtifactWebLinkSchemaOperation {
    public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(WebLinkFields.LOCATION).required().create();
}
