/*
 * Checks the connection by requesting one release: page 0, one result per page, depth 0. The body
 * is discarded, and the status object is not written here.
 */
package com.selvovo.connector.xebialabs.xlrelease.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class XlReleaseValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient client;

    @Override
    protected void performRepositoryValidation(ValidationStatus outStatus, ArtifactRepository artifactRepository) {
        client.createGet("/releases?page=0&resultsPerPage=1&depth=0").execute(Void.class);
    }

}
