/*
 * Declares the repository connection fields as public constants: an https-only location, required
 * credentials, proxy settings and throttling settings.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Repository schema.
 */
public class ZendeskRepositorySchema extends DefineRepositorySchemaOperation {

    /**
     * Only the https scheme is allowed for the location URL.
     */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().identity("location")
            .urlWithSchemes("https").create();

    /**
     * Username and password are both required and map to the standard repository credential
     * fields.
     */
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME)
            .identity("username").required().create();

    public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD)
            .identity("password").required().create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().identity("proxy-settings").create();

    /**
     * Unlike the other fields, it is given no identity.
     */
    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
