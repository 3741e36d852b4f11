/*
 * Downloads an attachment's content into a sink through a browser-style session. It takes a
 * per-repository lock from AttachmentSessionManager, then logs in with the repository's username
 * and password as a form post redirecting to the attachment URL. It then streams the download and
 * logs out. The lock is held across the whole login, download and logout sequence, so downloads
 * against the same repository run one session at a time. The inner finally guarantees logout after
 * a login, and the outer one guarantees unlock.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.qasymphony.qtestmanager.QaSymphonyRepositorySchema;
import com.selvovo.connector.qasymphony.qtestmanager.repository.AttachmentSessionManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

public class QaSymphonyRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {
	@Inject
	private ArtifactRepository repository;

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle handle, Attachment attachment, ContentSink contentSink)
			throws IOException {
		final String attachmentUrl = attachment.getAttributeChecked(AttachmentFields.LOCATION).toString();

		final ReentrantLock attachmentSessionLock = AttachmentSessionManager.instance()
				.getAttachmentSessionLock(repository);
		// Waits up to 30 minutes for the lock and throws ConnectorException on timeout. An
		// interrupt is passed to handleInterruptedException.
		try {
			if (!attachmentSessionLock.tryLock(30, TimeUnit.MINUTES)) {
				throw new ConnectorException("Timed out trying to lock session for attachment.");
			}
		} catch (InterruptedException e) {
			ConnectorInterruptedException.handleInterruptedException(e);
		}

		try {
			loginForAttachment(attachmentUrl);
			try {
				getAttachment(getAttachmentDownloadLocation(attachmentUrl), contentSink);
			} finally {
				logoutForAttachment();
			}

		} finally {
			attachmentSessionLock.unlock();
		}

	}

	/**
	 * Swaps in a form-entity serializer so the credential map is sent as form fields. The
	 * attachment URL fills the redirect query variable.
	 */
	private RestResponse<Void> loginForAttachment(String attachmentUrl) {
		ImmutableMap<String, String> payload = ImmutableMap.of("j_username",
				repository.getUsername(), "j_password",
				repository.getPassword());

		restClient = restClient.with(new RequestProcessor(new FormEntitySerializer()));
		return restClient.createPost("login?redirect={redirect}", attachmentUrl)
				.httpHeader("Content-Type", "application/x-www-form-urlencoded")
				.execute(Void.class, payload);
	}

	/**
	 * When scanning is skipped, the URL gets a forceDownload flag; for example, ".../file" becomes
	 * ".../file?forceDownload=true".
	 */
	private String getAttachmentDownloadLocation(String attachmentUrl) {
		return (shouldForceAttachmentDownload()) ? attachmentUrl.concat("?forceDownload=true")
				: attachmentUrl;

	}

	private boolean shouldForceAttachmentDownload() {
		Boolean skipAttachmentScan = repository
				.getAttribute(QaSymphonyRepositorySchema.SKIP_ATTACHMENT_SCAN);
		// A missing SKIP_ATTACHMENT_SCAN attribute counts as false.
		return (skipAttachmentScan != null) ? skipAttachmentScan.booleanValue() : false;
	}

	private void getAttachment(String location, ContentSink contentSink) {
		// The response body is streamed straight into the sink rather than buffered into an
		// object.
		restClient.createGet(location).executeStreamInto(contentSink);
	}

	private void logoutForAttachment() {
		restClient.createGet("/logout").execute(Void.class);
	}

}
