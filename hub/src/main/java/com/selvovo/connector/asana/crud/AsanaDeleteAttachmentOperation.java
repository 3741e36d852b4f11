/*
 * Deletes an attachment by the gid held in its ID attribute.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import javax.inject.Inject;

public class AsanaDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle handle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {

		// Only the attachment's gid addresses the request, since the task handle does not appear
		// in the path; the response body is discarded as Void.
		String attachmentGid = attachment.getAttributeChecked(AttachmentFields.ID);
		client.createDelete("/attachments/{gid}", attachmentGid).execute(Void.class);
	}
}
