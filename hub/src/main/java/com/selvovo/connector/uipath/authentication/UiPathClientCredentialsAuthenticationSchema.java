/*
 * Declares the two required string settings a user enters for the client-credentials grant.
 * UiPathClientCredentialsPerformAuthentication reads both through these field objects when it
 * builds the token request.
 */
package com.selvovo.connector.uipath.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class UiPathClientCredentialsAuthenticationSchema extends DefineAuthenticationSchema {
    public static final Field<String> CLIENT_ID = Fields.newStringField()
        .label("Client ID")
        .identity("client_id")
        .description("Client ID of the application registered for UiPath OAuth access")
        .required()
        .create();

    /**
     * Unlike CLIENT_ID, this field is also marked secret.
     */
    public static final Field<String> CLIENT_SECRET = Fields.newStringField()
        .label("Client Secret")
        .identity("client_secret")
        .description("Client secret of the application registered for UiPath OAuth access")
        .required()
        .secret()
        .create();
}
