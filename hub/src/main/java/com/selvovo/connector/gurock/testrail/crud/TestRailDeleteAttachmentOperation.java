/*
 * Deletes a TestRail attachment by sending a POST to delete_attachment with the attachment's own
 * ID in the path. The artifact handle is passed in but not used.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import javax.inject.Inject;

/**
 * Deletes the Attachment with the backing REST call.
 */
public class TestRailDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle handle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {

		String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);
		// The array fills the {id} placeholder. Void.class means no response body is mapped to a
		// model object.
		client.createPost("delete_attachment/{id}", new Object[] { attachmentId }).execute(Void.class);

	}

}
