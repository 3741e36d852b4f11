/*
 * Deletes one attachment by its ID with a single DELETE, without the moved-workspace retry used by
 * the artifact delete and transition operations.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import javax.inject.Inject;

/**
 * Deletes an attachment through a path whose shared space and workspace placeholders are left for the client to
 * fill.
 */
public class HpNgaDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {
		// Only the attachment ID is passed as an argument, filling {attachmentId}, and the
		// artifact handle plays no part in the request.
		client.createDelete("/api/shared_spaces/{#sharedSpace}/workspaces/{#workspace}/attachments/{attachmentId}",
				attachment.getAttributeChecked(AttachmentFields.ID)).execute(Void.class);
	}
}
