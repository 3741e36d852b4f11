/*
 * Uploads an attachment's content to a card as one streaming multipart part. The file name and
 * size come from the attachment's attributes, and the media type is guessed from the attachment.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;

import javax.inject.Inject;

public class TrelloCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The part is named "file", and the declared size is sent alongside the content source.
		// The bytes themselves are read from that source, not from the attachment.
		payload.addPart("file", // name
				attachment.getAttributeChecked(AttachmentFields.FILENAME), // filename
				source, // content
				guessMediaType(attachment).toString(), // contentType
				attachment.getAttributeChecked(AttachmentFields.SIZE) // size
		);

		// No argument is passed for the {#id} placeholder here, and any response body is discarded
		// as Void.
		client.createPost("/cards/{#id}/attachments")
				.execute(Void.class, payload);
	}
}
