package com.selvovo.connector.trello.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Authentication schema that requires an API key and a token to authenticate
 * against the Trello API.
 */
public class TrelloAuthenticationSchema extends DefineAuthenticationSchema {

    /**
     * Identity api-key also names the authentication state key, so changing it affects stored
     * state lookups.
     */
    public static final Field<String> API_KEY = Fields
            .newStringField().description("An API key associated with the user you wish to use").identity("api-key")
            .label("API Key").required().create();

    /**
     * Marked secret so the token is treated as sensitive, unlike the API key.
     */
    public static final Field<String> TOKEN = Fields
            .newStringField().description("An authentication token associated with your API key").identity("token")
            .label("Token").secret().required().create();

}
