/*
 * Revokes every token currently held by the shared retriever, one repository at a time, and logs
 * itself as a shutdown hook. It first switches the shared client configuration to a JSON request
 * processor that serializes nulls. For each holder it then sets a response processor for that
 * holder's repository, builds a client from the configuration, and asks the holder to revoke and
 * forget its token.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.connector.qasymphony.qtestmanager.rest.QaSymphonyGsonFactory;
import com.selvovo.connector.qasymphony.qtestmanager.rest.QaSymphonyResponseProcessor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaSymphonyRevokeTokenRunner implements Runnable {

    private final RestClientFactory restClientFactory;
    private final RestClientConfiguration restClientConfiguration;

    private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyRevokeTokenRunner.class);

    public QaSymphonyRevokeTokenRunner(RestClientFactory restClientFactory,
            RestClientConfiguration restClientConfiguration) {
        this.restClientFactory = restClientFactory;
        this.restClientConfiguration = restClientConfiguration;
    }

    @Override
    public void run() {
        LOGGER.warn("Shutdown hook running");
        restClientConfiguration.setRequestProcessor(
                new RequestProcessor(new GsonSerializer(new GsonBuilder().serializeNulls())));
        QaSymphonyTokenHolderRetriever retriever = QaSymphonyTokenHolderRetriever.getInstance();

        // The map is an immutable copy, so holders added while this loop runs are not visited.
        Map<String, QaSymphonyTokenHolder> respositoryTokens = retriever.getInstanceMap();
        for (Map.Entry<String, QaSymphonyTokenHolder> repositoryTokenEntry : respositoryTokens.entrySet()) {
            createRestClientForRepositoryAndRevokeToken(repositoryTokenEntry);
        }

        LOGGER.warn("Shutdown hook finished using {}", respositoryTokens.values());

    }

    private void createRestClientForRepositoryAndRevokeToken(
            Map.Entry<String, QaSymphonyTokenHolder> repositoryTokenEntry) {
        ArtifactRepository artifactRepository = repositoryTokenEntry.getValue().getRepository();
        LOGGER.warn("Shutdown hook revoking token for user {} on repository {}", repositoryTokenEntry.getKey(),
                artifactRepository);

        // The configuration object is reused for every repository, so its response processor must
        // be set before the client is built. Failures of the revoke call itself are logged and
        // swallowed by the holder.
        restClientConfiguration.setResponseProcessor(new QaSymphonyResponseProcessor(artifactRepository,
                QaSymphonyGsonFactory.createGsonDeserializer()));
        RestClient restClient = restClientFactory.newRestClient(restClientConfiguration);

        repositoryTokenEntry.getValue().revokeToken(restClient);
    }

}
