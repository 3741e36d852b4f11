/*
 * Reads the artifact's project, type and id from its handle and the attachment's id, builds the
 * attachment URL from them, and sends a DELETE through the injected REST client.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactHandleSchema;

import javax.inject.Inject;

/**
 * Deletes one attachment, found by the artifact's project, type and id plus the attachment's own
 * id.
 */
public class QaCompleteDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	/**
	 * Each checked getter below fails if its value is missing, so no request is sent unless all
	 * four ids are present.
	 */
	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {

		String project = artifactHandle.getAttributeChecked(ArtifactFields.PROJECT).getId();
		String type = artifactHandle.getAttributeChecked(ArtifactFields.TYPE).getId();
		// The id is read through the handle schema, the same way the attachment upload reads it.
		Long itemId = (artifactHandle.getAttributeChecked(QaCompleteArtifactHandleSchema.ID));
		// The attachment id is a string, while the artifact id is a Long.
		String attachmentId = (attachment.getAttributeChecked(AttachmentFields.ID));

		String url = new QaCompleteUrl().forAttachment(project, type, itemId, attachmentId);
		// Void.class means the response body is discarded and nothing is returned to the caller.
		restClient.createDelete(url).execute(Void.class);
	}
}
