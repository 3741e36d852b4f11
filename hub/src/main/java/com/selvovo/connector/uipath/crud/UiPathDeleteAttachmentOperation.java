/*
 * Deletes one attachment with a single DELETE keyed by the artifact's project and the attachment's
 * own id. No attachment content is read.
 */
package com.selvovo.connector.uipath.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import javax.inject.Inject;

/**
 * Removes an attachment from an item.
 */
public class UiPathDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment) throws ArtifactNotFoundException, AttachmentNotFoundException {
		final String project = artifactHandle.getAttributeChecked(ArtifactFields.PROJECT).getId();
		final String id = attachment.getAttributeChecked(AttachmentFields.ID);
		// The project id and attachment id fill the two plain placeholders, {projectId} and {id},
		// in that order. {#type} gets no argument here.
		client.createDelete("/{projectId}/attachments/{#type}/{id}", project, id).execute(Void.class);
	}

}
