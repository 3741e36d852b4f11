/*
 * Defines the repository connection fields for Tosca: the server location, credentials, proxy and
 * throttling settings.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newProxySettingsField;
import static com.selvovo.artifacts.spi.schema.Fields.newRepositoryLocationField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newThrottlingSettingsField;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class ToscaRepositorySchema extends DefineRepositorySchemaOperation {

    /**
     * Builder is told the location path must end in "/ToscaCommander", so a plain server root is
     * not accepted as the repository location.
     */
    public static final Field<URI> LOCATION = newRepositoryLocationField().pathEndsWith("/ToscaCommander").create();

    /**
     * Required, and its description warns users that these same credentials are used for every
     * workspace in a collection.
     */
    public static final Field<String> USERNAME = newStringField().mapsTo(RepositoryFields.USERNAME)
            .description("The credentials supplied must be valid for every workspace you plan to include in your collection")
            .required().create();

    public static final Field<String> PASSWORD = newStringField().mapsTo(RepositoryFields.PASSWORD).required().create();

    public static final Field<ProxySettings> PROXY_SETTINGS = newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = newThrottlingSettingsField().create();

}
