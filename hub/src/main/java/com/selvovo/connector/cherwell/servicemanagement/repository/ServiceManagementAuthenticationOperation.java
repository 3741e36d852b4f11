/*
 * Authenticates with a password grant. It posts the client id, user name and password from the
 * repository settings as a form body to the token endpoint. It then stores the returned token type
 * and access token as authentication state under two string keys.
 */
package com.selvovo.connector.cherwell.servicemanagement.repository;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.cherwell.servicemanagement.ServiceManagementRepositorySchema;
import com.selvovo.connector.cherwell.servicemanagement.model.AuthenticationToken;

import java.util.Map;

import javax.inject.Inject;

public class ServiceManagementAuthenticationOperation extends AuthenticationOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactRepository repository;

    /**
     * Keys under which the token type and access token are kept. They are public so code outside
     * this class can read the stored values.
     */
    public static final AuthenticationStateKey<String> TOKEN_TYPE = AuthenticationStateKey
            .createStringKey("cherwell.token.type");
    public static final AuthenticationStateKey<String> ACCESS_TOKEN = AuthenticationStateKey
            .createStringKey("cherwell.access.token");

    @Override
    protected void authenticate() throws AuthenticationFailedException {
        // A form serializer replaces the client's default body encoding. The base path is cleared,
        // so /token is resolved without the path prefix that the client's other requests carry.
        AuthenticationToken response = client.with(new RequestProcessor(new FormEntitySerializer()))
                .withBasePath("")
                .doPost("/token", AuthenticationToken.class, createAuthPayload());

        addAuthenticationState(TOKEN_TYPE, response.getTokenType());
        addAuthenticationState(ACCESS_TOKEN, response.getAccessToken());
    }

    private Map<String, String> createAuthPayload() {
        // The field names are the standard password-grant form parameters. All three values come
        // from the repository configuration.
        return ImmutableMap.of("grant_type", "password", "client_id",
                repository.getAttributeChecked(ServiceManagementRepositorySchema.CLIENT_ID), "username",
                repository.getAttributeChecked(RepositoryFields.USERNAME), "password",
                repository.getAttributeChecked(RepositoryFields.PASSWORD));
    }

}
