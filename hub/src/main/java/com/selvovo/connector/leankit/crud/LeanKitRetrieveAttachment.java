/*
 * Streams the binary content of one card attachment into the given sink. The card id comes from
 * the handle and the attachment id from the attachment, both read with the checked getter and
 * filled into the content path.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitAttachmentSchema;

import java.io.IOException;

import javax.inject.Inject;

public class LeanKitRetrieveAttachment extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void retrieveAttachment(ArtifactHandle handle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

		Long cardId = handle.getAttributeChecked(LeanKitArtifactHandleSchema.ID);
		String attachmentId = attachment.getAttributeChecked(LeanKitAttachmentSchema.ID);

		// Placeholders are filled from the array in order, card id first, then attachment id.
		client.createGet("/card/{cardId}/attachment/{attachmentId}/content",
				new Object[] { cardId, attachmentId }).executeStreamInto(contentSink);
	}

}
