/*
 * Declares the two required string credentials for OAuth 2.0 access, a client id and a client
 * secret, which the token request sends as the basic-auth username and password.
 */
package com.selvovo.connector.jama.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class JamaOAuth2AuthenticationSchema extends DefineAuthenticationSchema {
    public static final Field<String> CLIENT_ID =
            Fields.newStringField().label("Client ID").identity("client_id")
                    .description("Client Id from your Jama API credentials").required().create();
    /**
     * Unlike the client id, this field is also marked secret.
     */
    public static final Field<String> CLIENT_SECRET =
            Fields.newStringField().label("Client Secret").identity("client_secret").description("Client Secret from your Jama API credentials").required().secret().create();
}
