/*
 * Defines Trello repository settings: a required HTTPS location URI without query or fragment,
 * mapped to the standard repository location, plus proxy and throttling settings.
 */
package com.selvovo.connector.trello;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Trello configured repository information schema
 */
public class TrelloRepositorySchema extends DefineRepositorySchemaOperation {

    /**
     * The server.
     */
    public static final Field<URI> LOCATION = Fields.newUriField()
            .mapsTo(RepositoryFields.LOCATION).urlWithSchemes("https").required().withoutFragment()
            .withoutQuery().create();

    /**
     * Proxy and throttling fields use default builder options and, unlike LOCATION, are not marked
     * required.
     */
    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
