/*
 * Polls the server's runs endpoint until a newly created run shows an expected change, using a
 * GuardedSuspender built from a fixed delay list. One wait checks that test_of_last_run has been
 * filled in. The other converts the server's version_stamp into a revision and waits until that
 * revision differs from the artifact's current one. Both build the same GET request and differ
 * only in the single field they ask for.
 */
package com.selvovo.connector.hp.nga;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

/**
 * Waits until a created manual run and its revision have become stable on the server.
 */
public class HpNgaCreateManualRunGuardedSuspender {

	private final RestClient client;

	/**
	 * Delays between successive checks for a stable state.
	 */
	private static final List<Duration> GUARDED_SUSPENDER_DELAY_TIMES = new ImmutableList.Builder<Duration>().add(
			Duration.ofMillis(500)).add(Duration.ofMillis(500)).add(Duration.ofSeconds(1)).add(Duration.ofSeconds(2))
			.build();

	/**
	 * The four delays are 500 ms, 500 ms, 1 s and 2 s, four seconds in all, and this one suspender
	 * instance serves both wait methods.
	 */
	private final GuardedSuspender guardedSuspender = GuardedSuspender.withDelays(GUARDED_SUSPENDER_DELAY_TIMES);

	public HpNgaCreateManualRunGuardedSuspender(RestClient client) {
		this.client = client;
	}

	public void waitForStableRevision(String sharedspace, String workspace, String id) {
		guardedSuspender.await(() -> artifactRevisionHasStabilized(sharedspace, workspace, id));
	}

	/**
	 * The formatted id, rendered with toString, is placed in the request path as the run id, and
	 * the three values are read again each time the condition is evaluated.
	 */
	public void waitForStableVersionStamp(Artifact artifact, Conversions conversions) {
		guardedSuspender
				.await(() -> versionStampHasStabilized(
						artifact.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId(),
						artifact.getAttributeChecked(ArtifactFields.PROJECT).getId(),
						artifact.getAttributeChecked(HpNgaFields.FORMATTED_ID).toString(), artifact,
						conversions));
	}

	private boolean versionStampHasStabilized(String sharedspace, String workspace, String id, Artifact artifact,
			Conversions conversions) {
		HpNgaEntity entity = buildRetrieveArtifactRequest(sharedspace, workspace, id, "version_stamp")
				.execute(HpNgaEntity.class).getPayload();
		return versionStampIsUpdated(entity, artifact.createWorkingCopy(), artifact.getRevision(), conversions);
	}

	private boolean versionStampIsUpdated(HpNgaEntity payload, ArtifactWorkingCopy workingCopy, Revision current,
			Conversions conversions) {
		// The stamp arrives as a string attribute and is parsed into a Long before conversion.
		Long updated = Long.parseLong((String) payload.getAttributes().get("version_stamp"));
		// Converting into a fresh working copy leaves the artifact's own revision untouched, so
		// that revision stays the baseline. If the server stamp still converts to the stored
		// revision, this returns false and polling continues.
		conversions.forEntity(workingCopy).convert(updated).applyTo(ArtifactFields.REVISION);
		return !Objects.equals(current, workingCopy.getAttributeChecked(ArtifactFields.REVISION));
	}

	private boolean artifactRevisionHasStabilized(String sharedspace, String workspace, String id) {
		HpNgaEntity entity = buildRetrieveArtifactRequest(sharedspace, workspace, id, "test_of_last_run")
				.execute(HpNgaEntity.class).getPayload();
		return testOfLastRunIsUpdated(entity);
	}

	private boolean testOfLastRunIsUpdated(HpNgaEntity payload) {
		// The run counts as stable once the returned attributes hold a non-null value for this
		// field.
		return payload.getAttributes().get("test_of_last_run") != null;
	}

	private RestRequest buildRetrieveArtifactRequest(String sharedspace, String workspace, String id, String field) {
		// The placeholders are filled in order: shared space, workspace, run id, then the single
		// field to return.
		return client.createGet("/api/shared_spaces/{sharedSpace}/workspaces/{workspace}/runs/{id}?fields={field}",
				sharedspace, workspace, id, field);
	}
}
