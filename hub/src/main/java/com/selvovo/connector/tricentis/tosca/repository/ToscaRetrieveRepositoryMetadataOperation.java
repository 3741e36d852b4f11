/*
 * Reports repository metadata holding the Tosca server version, which is read from the server info
 * returned by a GET on the REST client's base path.
 */
package com.selvovo.connector.tricentis.tosca.repository;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.connector.tricentis.tosca.model.ToscaServerInfo;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToscaRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	RestClient client;

	private static final Logger LOGGER = LoggerFactory.getLogger(ToscaRetrieveRepositoryMetadataOperation.class);

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		ToscaServerInfo serverInfo = client.doGet("", ToscaServerInfo.class);

		// A missing version is logged at debug level and reported as an empty version string, so
		// metadata retrieval does not fail.
		if (serverInfo.getVersion() == null) {
			LOGGER.debug("Could not retrieve Tosca version because its value is null");
			return newBuilder().setVersion("").create();
		}

		// checkNotNull satisfies the null analysis; the null case has already returned above.
		return newBuilder().setVersion(Preconditions.checkNotNull(serverInfo.getVersion())).create();
	}

}
