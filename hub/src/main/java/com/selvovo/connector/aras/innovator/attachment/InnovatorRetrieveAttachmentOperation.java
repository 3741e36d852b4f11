/*
 * Streams an attachment's content into the caller's sink. It requests the $value of the related
 * file under the File relationship identified by the attachment id.
 */
package com.selvovo.connector.aras.innovator.attachment;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;
import java.text.MessageFormat;

public class InnovatorRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		try {
			restClient.createGet("/{#type}%20File('{fileId}')/related_id/$value", attachment.getAttributeChecked(AttachmentFields.ID))
					.executeStreamInto(contentSink);
		} catch (ArtifactNotFoundException e) {
			// The client reports a missing resource as ArtifactNotFoundException. It is rethrown
			// as AttachmentNotFoundException naming the attachment id, with the original kept as
			// the cause.
			throw new AttachmentNotFoundException(MessageFormat.format("Could not find attachment with id {0}",
					attachment.getAttribute(AttachmentFields.ID)), e);
		}
	}
}
