/*
 * Describes the older settings of a Jama repository: a location, a required username, a required
 * password and proxy settings. The migration operation checks a stored repository's schema for
 * these username and password fields and copies their values into the current schema's fields.
 */
package com.selvovo.connector.jama.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ProxySettings;

import java.net.URI;

public class JamaLegacyRepositorySchema extends DefineRepositorySchemaOperation {

    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();
    public static final Field<String> USERNAME = Fields.newStringField()
            .mapsTo(RepositoryFields.USERNAME).required().create();
    public static final Field<String> PASSWORD = Fields.newStringField()
            .mapsTo(RepositoryFields.PASSWORD).required().create();
    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

}
