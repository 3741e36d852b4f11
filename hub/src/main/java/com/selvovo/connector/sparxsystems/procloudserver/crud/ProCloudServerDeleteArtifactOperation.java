/*
 * Deletes an artifact by its GUID. When the server accepts the deletion for later processing, it
 * waits until retrieving the resource reports it as not found.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.time.Duration;
import java.util.List;

import javax.inject.Inject;

public class ProCloudServerDeleteArtifactOperation extends DeleteArtifactOperation {

	/**
	 * Delays handed to GuardedSuspender while waiting for the resource to disappear: one second,
	 * then five.
	 */
	private static final List<Duration> DELAYS = ImmutableList.of(Duration.ofSeconds(1), Duration.ofSeconds(5));

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		String guid = handle.getAttributeChecked(ProCloudServerFieldTemplates.IDENTIFIER);
		guardedDeleteArtifact(guid);
	}

	private void guardedDeleteArtifact(String guid) {
		// Any response code other than 202 returns at once without polling.
		RestResponse<Void> response = restClient.createDelete("/am/resource/{guid}/", guid).execute(Void.class);

		// 202 Accepted: the deletion is asynchronous, so wait until the resource is gone
		if (202 == response.getResponseCode()) {
			GuardedSuspender.withDelays(DELAYS).await(() -> retrieveGetsArtifactNotFound(guid));
		}
	}

	private boolean retrieveGetsArtifactNotFound(String guid) {
		// Only ArtifactNotFoundException counts as gone; a successful retrieve means the resource
		// is still present, and other exceptions propagate out of the wait.
		try {
			new ProCloudServerRetrieveResource(restClient).retrieveResource(guid);
			return false;
		} catch (ArtifactNotFoundException e) {
			return true;
		}
	}
}
