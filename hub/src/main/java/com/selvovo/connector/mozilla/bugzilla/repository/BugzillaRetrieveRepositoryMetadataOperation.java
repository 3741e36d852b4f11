/*
 * Builds repository metadata from two REST calls, /version and then /timezone. The version and
 * timezone strings go into a new builder taken from the base operation, and the created metadata
 * is returned.
 */
package com.selvovo.connector.mozilla.bugzilla.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaRepositoryTimezone;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaRepositoryVersion;

import javax.inject.Inject;

public class BugzillaRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RestClient client;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		RepositoryMetadataBuilder builder = newBuilder();
		// Each getter makes its own request, so one metadata retrieval costs two round trips. If
		// the version call throws, the timezone is never requested.
		builder.setVersion(getVersion());
		builder.setTimezone(getTimezone());
		return builder.create();
	}

	private String getVersion() {
		BugzillaRepositoryVersion result = client.doGet("/version", BugzillaRepositoryVersion.class);

		return result.getVersion();
	}

	private String getTimezone() {
		BugzillaRepositoryTimezone result = client.doGet("/timezone", BugzillaRepositoryTimezone.class);

		return result.getTimezone();
	}
}
