/*
 * Fetches Remedy metadata and stores its raw version string under the remedy.version key, which
 * RemedyRestVersionUtil reads for its checks; when no version row exists, the unknown-version text
 * is stored instead.
 */
package com.selvovo.connector.bmc.remedy.rest.repository;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;

import javax.inject.Inject;

public class RemedyRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {
    public static final RepositoryStateKey<String> REMEDY_VERSION = RepositoryStateKey.createStringKey("remedy.version");
    
    @Inject
    private RestClient restClient;
    
    @Override
    protected void retrieveRepositoryState() {
       RemedyMetadata metadata = new RemedyMetadataRetriever(restClient).getRemedyMetadata();
       storeValue(REMEDY_VERSION, metadata.getVersion());
    }
}
