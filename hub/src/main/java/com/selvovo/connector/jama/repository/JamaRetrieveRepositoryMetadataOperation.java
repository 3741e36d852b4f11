/*
 * Assembles repository metadata from two sources. The first is a version scraped from the server's
 * login page, replaced by a fixed failure message when scraping yields nothing. The second is a
 * comma-separated summary of the API version and the constrained-string flag, both read from
 * repository state.
 */
package com.selvovo.connector.jama.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;

import java.util.StringJoiner;

import javax.inject.Inject;

public class JamaRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RestClient client;

	@Inject
	private RepositoryState repositoryState;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		return newBuilder().setVersion(tryFetchVersion(repository))
				.setAdditionalMetadata(buildMetadataFromRepositoryState())
				.create();
	}

	private String tryFetchVersion(ArtifactRepository repository) {
		return new JamaWebScrapingVersionRetriever(client, repository)
				.scrapeVersion()
				.orElse("Failed to retrieve version");
	}

	/**
	 * Reads values stored under the keys of JamaRetrieveRepositoryStateOperation, so that state
	 * must be retrieved first. The output looks like "API version: LATEST, Has constrained string
	 * fields: true".
	 */
	private String buildMetadataFromRepositoryState() {
		StringJoiner joiner = new StringJoiner(", ");
		joiner.add("API version: " + repositoryState.get(JamaRetrieveRepositoryStateOperation.API_VERSION).toString());
		joiner.add("Has constrained string fields: "
				+ repositoryState.get(JamaRetrieveRepositoryStateOperation.HAS_CONSTRAINED_STRING_FIELDS));
		return joiner.toString();
	}
}
