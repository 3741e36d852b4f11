/*
 * Defines the settings a repository of this connector takes, as static fields built with the
 * framework's field builders: a location URI, a required database name, required credentials
 * mapped to the shared repository username and password fields, and standard proxy and throttling
 * settings.
 */
package com.selvovo.connector.aras.innovator;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class InnovatorRepositorySchema extends DefineRepositorySchemaOperation {

    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().description(
            "Format: https://<host>:<port>/<web alias>").create();

    /**
     * Required, with the explicit identity "database" and a description naming the server
     * configuration file that holds the value.
     */
    public static final Field<String> DATABASE = Fields.newStringField().label("Database").identity("database")
            .description("The database name specified in InnovatorServerConfig.xml").required().create();

    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
            .create();

    public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
            .create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
