/*
 * Streams the binary content of one attachment on a codeBeamer item into the caller's sink. The
 * request path is built from the item's formatted id and the attachment's V3 id.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3AttachmentSchema;

import java.io.IOException;

import javax.inject.Inject;

public class CodeBeamerV3RetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {
	@Inject
	private RestClient restClient;

	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException {
		String itemId = artifactHandle.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		String attachmentId = attachment.getAttributeChecked(CodeBeamerV3AttachmentSchema.V3_ID);
		// Both ids are substituted as path segments, in the order itemId then attachmentId.
		String attachmentUrl = UriUtil.replacePathSegments("/items/{itemId}/attachments/{attachmentId}/content",
				itemId,
				attachmentId);
		// The octet-stream Accept header asks for raw bytes. executeStreamInto writes the body
		// into the sink.
		restClient.createGet(attachmentUrl).httpHeader("Accept", "application/octet-stream")
				.executeStreamInto(contentSink);
	}
}
