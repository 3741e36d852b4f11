/*
 * Builds repository metadata that holds only the user's time zone. The time zone comes from the
 * client injected into the client field, by a GET of /user/me.
 */
package com.selvovo.connector.leankit;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;

import java.util.Map;

import javax.inject.Inject;

/**
 * Retrieve instance metadata for LeanKit.
 */
public class LeanKitRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RestClient client;

	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		RepositoryMetadataBuilder builder = newBuilder();
		builder.setTimezone(getTimezone());

		return builder.create();
	}

	private String getTimezone() {
		Map<?, ?> response = client.doGet("/user/me", Map.class);
		// Reads the timeZone entry of the JSON object as a String. If the entry is absent or null,
		// the result is an empty string.
		return Strings.nullToEmpty((String) response.get("timeZone"));
	}

}
