/*
 * Uploads one attachment to an item by posting a multipart payload whose single part, named
 * "attachments", carries the attachment's filename and its streamed content.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Attachment;

import java.io.IOException;

import javax.inject.Inject;

public class CodeBeamerV3CreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void createAttachment(ArtifactHandle artifact, Attachment attachment, ContentSource contentSource)
			throws IOException {

		StreamingMultipartPayload attachmentPayload = StreamingMultipartPayload.create();
		attachmentPayload.addPart("attachments",
				attachment.getAttributeChecked(AttachmentFields.FILENAME),
				contentSource);
		// The response is read as an array of attachment objects and then discarded, so nothing
		// from it reaches the caller.
		restClient
				.createPost("/items/{#$formattedid}/attachments").execute(CodeBeamerV3Attachment[].class, attachmentPayload).getPayload();
	}

}
