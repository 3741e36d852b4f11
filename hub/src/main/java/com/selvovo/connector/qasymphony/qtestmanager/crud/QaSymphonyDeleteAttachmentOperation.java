/*
 * Deletes one attachment by reading the artifact id from the handle and the attachment id from the
 * attachment, then handing both to the attachment remover as strings.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;

import javax.inject.Inject;

public class QaSymphonyDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private QaSymphonyClientProvider clientProvider;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment) {
		// The artifact id is a Long here, while the attachment id is already a string, matching
		// the remover's two-string overload.
		Long artifactId = artifactHandle.getAttributeChecked(QaSymphonyArtifactHandleSchema.ID);
		String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);

		// A new remover is made for each call with a freshly obtained authenticated client.
		new QaSymphonyAttachmentsRemover(clientProvider.getTokenAuthenticatedClient()).removeAttachment(
				artifactId.toString(), attachmentId);

	}

}
