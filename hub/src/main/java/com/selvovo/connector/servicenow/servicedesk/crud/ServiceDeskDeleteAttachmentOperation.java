package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import javax.inject.Inject;

/**
 * Use ServiceDeskDeleteAttachmentOperation to delete an Attachment from an Artifact
 */
public class ServiceDeskDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {
		// The path takes the attachment's id and there is no body; the response is read as Void, so
		// nothing from the reply is used.
		restClient.createDelete(
				"/api/now/v1/attachment/{attachmentId}", attachment.getAttributeChecked(AttachmentFields.ID))
				.execute(Void.class);
	}
}
