/*
 * Adds a file to a Tracker item in three steps: a multipart upload to the project's uploads
 * endpoint, a new comment carrying the returned file attachment, and a wait until the server marks
 * that attachment uploaded. The comment must be posted before the wait, because the poller only
 * looks for the attachment among the item's comments. A missing attachment id ends the operation
 * with a ConnectorException before the wait.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.pivotal.tracker.model.PivotalArtifactModificationResponse;
import com.selvovo.connector.pivotal.tracker.model.PivotalComment;
import com.selvovo.connector.pivotal.tracker.model.PivotalFileAttachment;

import java.io.IOException;

import javax.inject.Inject;

public class PivotalCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source) throws IOException {

		PivotalFileAttachment fileAttachment = uploadAttachmentAndCreateComment(attachment, source);
		Long id = fileAttachment.getId();

		// By the time this check fails, the comment has already been posted.
		if (id == null) {
			throw new ConnectorException("Failed to create attachment - missing id.");
		}

		// The poller uses the same client as the upload and comment requests.
		new PivotalAttachmentUploadPoller(client, id).waitForAttachmentUpload();
	}

	public PivotalFileAttachment uploadAttachmentAndCreateComment(Attachment attachment, ContentSource source) {
		PivotalFileAttachment fileAttachment = uploadAttachment(attachment, source);
		PivotalComment comment = createComment(fileAttachment);
		client.doPost("/projects/{#$project}/{#type}/{#$handleId}/comments?fields={#commentFields}", PivotalArtifactModificationResponse.class, comment);

		return fileAttachment;
	}

	private PivotalFileAttachment uploadAttachment(Attachment attachment, ContentSource source) {
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The upload is a single part named "file", carrying the attachment's filename and the
		// content source.
		payload.addPart("file", attachment.getAttributeChecked(AttachmentFields.FILENAME), source);

		return client.doPost("/projects/{#$project}/uploads", PivotalFileAttachment.class, payload);
	}

	private PivotalComment createComment(PivotalFileAttachment fileAttachment) {
		PivotalComment comment = new PivotalComment();
		// The comment carries only the attachment; no text is set.
		comment.addFileAttachment(fileAttachment);
		return comment;
	}

}
