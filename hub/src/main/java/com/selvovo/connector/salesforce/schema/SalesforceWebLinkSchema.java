/*
 * Defines the web link schema as three read-only fields that map a Salesforce record's Id, Name
 * and Url onto the web link's id, label and location. Each field is built once as a shared
 * constant on the operation subclass.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

public class SalesforceWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {

    public static final Field<String> ID = Fields.newStringField().identity("Id").label("Id").mapsTo(WebLinkFields.ID)
            .readOnly().create();

    public static final Field<String> NAME = Fields.newStringField().identity("Name").label("Name")
            .mapsTo(WebLinkFields.LABEL).readOnly().create();

    public static final Field<URI> URL = Fields.newUriField().identity("Url").label("Url")
            .mapsTo(WebLinkFields.LOCATION).readOnly().create();

}
