/*
 * Checks a repository connection by issuing a GET through the injected REST client to the
 * shared-space collection URL built by HpNgaUrlBuilder. The response is mapped to
 * Operation.NoValue, so no content is read from it.
 */
package com.selvovo.connector.hp.nga.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import javax.inject.Inject;

public class HpNgaValidateRepositoryOperation extends ValidateRepositoryOperation {
    @Inject
    private RestClient client;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        client.doGet(HpNgaUrlBuilder.buildSharedSpaceCollectionUrl(), Operation.NoValue.class);
    }
}
