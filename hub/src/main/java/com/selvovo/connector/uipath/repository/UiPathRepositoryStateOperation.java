/*
 * Fetches server info and configuration from the UiPath API and saves the version and identity
 * endpoint into repository state, where the metadata operation later reads the version.
 */
package com.selvovo.connector.uipath.repository;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.uipath.model.UiPathConfiguration;
import com.selvovo.connector.uipath.model.UiPathServerInfo;

import javax.inject.Inject;

public class UiPathRepositoryStateOperation extends RetrieveRepositoryStateOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveRepositoryState() {
        // Both calls use an /api base instead of the client's default, so they go to
        // /api/serverinfo and /api/configuration.
        RestClient metadataClient = client.withBasePath("/api");
        UiPathServerInfo serverInfo = metadataClient.doGet("/serverinfo",
                        UiPathServerInfo.class);

        UiPathConfiguration config = metadataClient.doGet(
                "/configuration", UiPathConfiguration.class);

        storeValue(UiPathRepositoryStateKeys.VERSION, serverInfo.getVersion());
        storeValue(UiPathRepositoryStateKeys.IDENTITY_ENDPOINT, config.getIdentityEndpoint());
    }

}
