/*
 * Deletes one attachment from a card. The card id is read from the handle and the attachment id
 * from the attachment, and both go into a single DELETE route.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.trello.schema.TrelloArtifactHandleSchema;

import javax.inject.Inject;

// Trello Delete Attachment
// DELETE 1/cards/[card id or shortlink]/attachments/[idAttachment]
public class TrelloDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {

		String cardId = artifactHandle.getAttributeChecked(TrelloArtifactHandleSchema.ID);
		String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);

		// Both ids are passed as explicit route arguments instead of relying on the {#id}
		// placeholder that the other card operations use. The response is discarded.
		client.createDelete("/cards/{cardId}/attachments/{attachmentId}", cardId, attachmentId)
				.execute(Void.class);

	}

}
