/*
 * Validates a repository by sending a request to the projects endpoint. When authentication fails,
 * it points at the client ID and secret fields if the repository uses the client-credentials
 * authenticator, and otherwise leaves the choice of fields to the base class.
 */
package com.selvovo.connector.uipath.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.uipath.authentication.UiPathClientCredentialsAuthenticationSchema;

import java.util.List;

import javax.inject.Inject;

public class UiPathValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactRepository artifactRepository;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        // The body is read as Void and ignored, because only whether the request succeeds matters
        // here.
        client.createGet("/projects").execute(Void.class);
    }

    @Override
    protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
        if (isClientCredentialsGrantOAuth2()) {
            return ImmutableList.<Field<?>> of(UiPathClientCredentialsAuthenticationSchema.CLIENT_ID,
                UiPathClientCredentialsAuthenticationSchema.CLIENT_SECRET);
        }

        return super.getAffectedFieldsForFailedAuthentication(exception);
    }

    /**
     * Compares the injected repository's authenticator ID with the client-credentials identifier;
     * any other ID falls back to the base field list.
     */
    private boolean isClientCredentialsGrantOAuth2() {
        return "com.selvovo.connector.uipath.authenticator.client.credentials".equals(artifactRepository
            .getAuthenticationSettings()
            .getAuthenticatorId());
    }

}
