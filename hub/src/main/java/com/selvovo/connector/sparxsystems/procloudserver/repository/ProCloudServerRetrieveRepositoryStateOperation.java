/*
 * Retrieves the ProCloud Server service provider document and caches two values from it in
 * repository state: a readable metadata summary and the parsed server version.
 * retrieveRepositoryState fetches the provider once and passes the same object to both store
 * steps. The metadata step tolerates a missing provider, while the version step throws when no
 * version can be found.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.xml.XmlSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.sparxsystems.procloudserver.exception.RepositoryVersionNotFoundException;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerServerInfoWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerServiceProvider;
import com.selvovo.connector.sparxsystems.procloudserver.rest.ProCloudServerRequestProcessor;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {
    /**
     * Summary string from ProCloudServerExtractRepositoryMetadataOperation; it is empty when the
     * provider details are absent.
     */
    public static final RepositoryStateKey<String> PROCLOUD_METADATA =
        RepositoryStateKey.createStringKey("procloudMetadata");
    public static final RepositoryStateKey<ProCloudServerVersion> PRO_CLOUD_VERSION =
        RepositoryStateKey.createKey("proCloudServerVersion", ProCloudServerVersion.class);

    @Inject
    private RestClient restClient;
    @Inject
    private AuthenticationStateProvider authenticationStateProvider;
    @Inject
    private ArtifactRepository repository;

    @Override
    protected void retrieveRepositoryState() {
        // One request serves both steps; the provider may be null when the response lacks it.
        ProCloudServerServiceProvider provider = getOslcProvider();
        storeMetadataFromProviderInState(provider);
        storeVersionFromProviderInState(provider);
    }

    private void storeMetadataFromProviderInState(@Nullable ProCloudServerServiceProvider provider){
        ProCloudServerExtractRepositoryMetadataOperation extractMetadataOperation =
                new ProCloudServerExtractRepositoryMetadataOperation();
        String metadata = extractMetadataOperation.extractMetadataFromServiceProvider(provider);
        storeValue(PROCLOUD_METADATA, metadata);
    }

    @Nullable
    private ProCloudServerServiceProvider getOslcProvider() {
        // Sends GET /am/sp/ through a request processor with an XML serializer, the authentication
        // state and the repository, then unwraps the service provider from the payload.
        return restClient.with(new ProCloudServerRequestProcessor(new XmlSerializer(), authenticationStateProvider, repository))
                .createGet("/am/sp/").execute(ProCloudServerServerInfoWrapper.class)
                .getPayload().getProCloudServerServiceProvider();
    }

    private void storeVersionFromProviderInState(@Nullable ProCloudServerServiceProvider provider){
        // ProCloudServerVersion splits the string into numbers and throws NumberFormatException
        // for any non-numeric part.
        ProCloudServerVersion repositoryVersion = new ProCloudServerVersion(getOslcVersionFromProvider(provider));
        storeValue(PRO_CLOUD_VERSION, repositoryVersion);
    }

    private String getOslcVersionFromProvider(@Nullable ProCloudServerServiceProvider provider) {
        String version = null;

        // Each link in the chain is null-checked, so a partial response reaches the exception
        // below instead of causing a NullPointerException.
        if (provider != null && provider.getDcTermsPublisher() != null && provider.getDcTermsPublisher().getOslcPublisher() != null){
            version = provider.getDcTermsPublisher().getOslcPublisher().getOslcVersion();
        }

        // Both null and empty versions are rejected here with a message that shows the value
        // found.
        if (version == null || version.isEmpty()){
            throw new RepositoryVersionNotFoundException(
                    "Could not determine repository version. Version string is: " + version);
        }

        return version;
    }
}
