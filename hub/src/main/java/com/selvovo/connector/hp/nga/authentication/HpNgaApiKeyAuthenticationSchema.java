/*
 * Declares the two required string fields that a repository's authentication settings must supply
 * for API key sign-in. HpNgaApiKeyPerformAuthentication reads both and sends them under the same
 * identity names in its sign-in payload.
 */
package com.selvovo.connector.hp.nga.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

/**
 * Defines the authentication schema, used to {@link HpNgaApiKeyAuthenticator} instructing the authenticator as to what
 * authentication props the repository requires.
 */
public class HpNgaApiKeyAuthenticationSchema extends DefineAuthenticationSchema {

    /**
     * The identity string doubles as the JSON key in the sign-in payload.
     */
    public static final Field<String> CLIENT_ID = Fields.newStringField()
            .label("Client ID")
            .description("To find the Client ID, please see Octane API Access User Docs.")
            .identity("client_id")
            .required()
            .create();

    /**
     * Also marked secret, unlike the client ID.
     */
    public static final Field<String> CLIENT_SECRET = Fields.newStringField()
            .label("Client Secret")
            .description("To find the Client Secret, please see Octane API Access User Docs.")
            .identity("client_secret")
            .required()
            .secret()
            .create();
}
