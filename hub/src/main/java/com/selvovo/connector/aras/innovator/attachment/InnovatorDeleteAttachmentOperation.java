/*
 * Deletes an attachment by sending a REST DELETE for the File relationship named by the
 * attachment's id. The artifact handle plays no part in the request.
 */
package com.selvovo.connector.aras.innovator.attachment;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

public class InnovatorDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {
		// Unlike retrieval, a not-found error from the client is passed on unchanged here.
		restClient.createDelete("/{#type}%20File('{fileId}')", attachment.getAttributeChecked(AttachmentFields.ID))
				.execute(Void.class);
	}
}
