/*
 * Waits until the server reports that a given file attachment has finished uploading.
 * waitForAttachmentUpload hands isAttachmentReady to a GuardedSuspender built from DELAYS. Each
 * check fetches the current artifact and looks for the attachment id among the file attachments of
 * its comments, so the attachment must already sit on a comment before any check can succeed.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.connector.pivotal.tracker.model.PivotalComment;
import com.selvovo.connector.pivotal.tracker.model.PivotalFileAttachment;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;

import java.time.Duration;
import java.util.List;

/**
 * Small service class that polls the server to check if an attachment has finished uploading.
 */
class PivotalAttachmentUploadPoller {

	/**
	 * Waits given to the suspender between readiness checks: one second, then five.
	 */
	private static final List<Duration> DELAYS = ImmutableList.of(Duration.ofSeconds(1), Duration.ofSeconds(5));

	private final RestClient client;
	private final Long attachmentId;

	public PivotalAttachmentUploadPoller(RestClient client, Long attachmentId) {
		this.client = client;
		this.attachmentId = attachmentId;
	}

	void waitForAttachmentUpload() {
		GuardedSuspender suspender = GuardedSuspender.withDelays(DELAYS);
		await(suspender);
	}

	/**
	 * Split out so a test can supply its own suspender instead of the fixed delays.
	 */
	@VisibleForTesting
	void await(GuardedSuspender suspender) {
		suspender.await(this::isAttachmentReady);
	}

	@VisibleForTesting
	boolean isAttachmentReady() {
		PivotalNonTaskArtifact artifact = client.doGet("/projects/{#$project}/{#type}/{#$handleId}?fields={#additionalFields}", PivotalNonTaskArtifact.class);

		List<PivotalComment> comments = artifact.getComments();

		// Returns at the first attachment with a matching id; the loops continue only while no
		// match has been found.
		for (PivotalComment comment : comments) {
			List<PivotalFileAttachment> fileAttachments = comment.getFileAttachments();
			for (PivotalFileAttachment fileAttachment : fileAttachments) {
				if (attachmentId.equals(fileAttachment.getId())) {
					Boolean uploaded = fileAttachment.getUploaded();
					// A missing uploaded flag counts as not ready.
					return uploaded == null ? false : uploaded;
				}
			}
		}

		// An id that appears in no comment also counts as not ready.
		return false;
	}

}
