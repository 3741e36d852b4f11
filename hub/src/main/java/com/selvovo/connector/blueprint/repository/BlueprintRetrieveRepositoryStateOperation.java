/*
 * Fetches Blueprint server information with a GET on /api/info and stores the reported server
 * version in repository state under BLUEPRINT_VERSION, where the metadata operation later reads
 * it. A null or empty version is replaced by a fixed explanatory string, so the stored value is
 * never null or empty.
 */
package com.selvovo.connector.blueprint.repository;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.blueprint.model.BlueprintApiInfoResponse;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	/**
	 * Blueprint version key.
	 */
	public static final RepositoryStateKey<String> BLUEPRINT_VERSION = RepositoryStateKey
			.createStringKey("blueprint_version");

	@Override
	protected void retrieveRepositoryState() {

		final BlueprintApiInfoResponse apiInfoResponse = blueprintRestClient.getRestClient()
				.doGet("/api/info", BlueprintApiInfoResponse.class);

		final String serverVersion = getNonNullVersionString(apiInfoResponse.getServerVersion());
		storeValue(BLUEPRINT_VERSION, serverVersion);
	}

	/**
	 * Check that the given version is not null and non-empty. If it is, returns the default version string to be used.
	 */
	@VisibleForTesting
	String getNonNullVersionString(@Nullable String version) {
		// Example: null or "" gives "Version could not be retrieved", while a blank " " is not
		// empty and is returned unchanged.
		if (version == null || version.isEmpty()) {
			return "Version could not be retrieved";
		}
		return version;
	}
}
