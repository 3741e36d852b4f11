/*
 * Reads the Salesforce limits resource and reports the daily API request limit as the repository's
 * API rate limit.
 */
package com.selvovo.connector.salesforce.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.connector.salesforce.model.SalesforceLimitsResponse;

import javax.inject.Inject;

public class SalesforceRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {
    
    @Inject
    private RestClient client;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        // The path is relative to the client's configured base path. Only the daily API request
        // figure is used, and the other limits in the response are ignored.
        SalesforceLimitsResponse response = client.doGet("/limits/", SalesforceLimitsResponse.class);
        long apiRateLimit = response.getDailyApiRequests().getRateLimit();
        return newBuilder().setApiRateLimit(apiRateLimit).create();
    }
}
