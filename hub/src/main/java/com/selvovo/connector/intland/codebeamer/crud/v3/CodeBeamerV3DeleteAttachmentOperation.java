/*
 * Deletes one attachment from an item by sending a DELETE to a path built from the item's
 * formatted id and the attachment's V3 id.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3AttachmentSchema;

import javax.inject.Inject;

public class CodeBeamerV3DeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteAttachment(ArtifactHandle artifact, Attachment attachment) {
		String artifactId = artifact.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		String attachmentId = attachment.getAttributeChecked(CodeBeamerV3AttachmentSchema.V3_ID);
		// The placeholders are filled in order, item id first and attachment id second; the
		// attachment is identified by its V3_ID attribute, not a generic id.
		String attachmentDeletePath = UriUtil.replacePathSegments("/items/{itemId}/attachments/{attachmentId}",
				artifactId, attachmentId);

		restClient.createDelete(attachmentDeletePath).execute(Void.class);
	}
}
