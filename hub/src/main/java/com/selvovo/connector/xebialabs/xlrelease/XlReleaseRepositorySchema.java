/*
 * Declares the repository connection fields as public static constants built with the Fields
 * factory. They are a location URI, a username and a password, and proxy and throttling settings.
 * Username and password are required and mapped to the standard repository fields, and the
 * password is also marked secret.
 */
package com.selvovo.connector.xebialabs.xlrelease;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Provides schema information for a repository associated with the artifact connector.
 * 
 * For more information, see the {@link DefineRepositorySchemaOperation} class-level documentation.
 * 
 * @see DefineRepositorySchemaOperation
 */
public class XlReleaseRepositorySchema extends DefineRepositorySchemaOperation {
    /**
     * Built without required(), unlike the credential fields below.
     */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();
    public static final Field<String> USERNAME = Fields.newStringField()
            .mapsTo(RepositoryFields.USERNAME).required().create();
    /**
     * Both required and secret; mapsTo ties it to the framework's standard password slot so it is
     * treated as the repository password.
     */
    public static final Field<String> PASSWORD = Fields.newStringField()
            .mapsTo(RepositoryFields.PASSWORD).required().secret().create();
    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
