/*
 * Deletes a file attachment from a Tracker item by sending a DELETE to a comment's file attachment
 * resource.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import javax.inject.Inject;

public class PivotalDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {

		// The template reaches the attachment through project, type, item handle and the owning
		// comment's id.
		String url = "/projects/{#$project}/{#type}/{#$handleId}/comments/{#commentId}/file_attachments/{#attachment-id}";
		// Void.class means no response payload is read.
		client.createDelete(url).execute(Void.class);
	}

}
