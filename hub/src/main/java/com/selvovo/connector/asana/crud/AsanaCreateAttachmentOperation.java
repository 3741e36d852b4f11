/*
 * Uploads an attachment to a task as a multipart POST with a single part whose content comes from
 * the given source.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;

import javax.inject.Inject;

public class AsanaCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource source)
			throws IOException {

		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The part is named file and carries the filename attribute, read with
		// getAttributeChecked, plus the type of the media type that guessMediaType derives from
		// the attachment.
		payload.addPart("file", attachment.getAttributeChecked(AttachmentFields.FILENAME), source,
				guessMediaType(attachment).getType());

		// The {#gid} placeholder gets no argument in this call, and the response body is discarded
		// as Void.
		restClient.createPost("/tasks/{#gid}/attachments").execute(Void.class, payload);
	}
}
