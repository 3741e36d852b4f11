/*
 * Uploads one attachment to the TestRail item named by the handle's id. The content is streamed as
 * a single multipart part, with the attachment's recorded size, and the response body is ignored.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;

import java.io.IOException;

import javax.inject.Inject;

public class TestRailCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	protected void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource source)
			throws IOException {
		String id = handle.getAttributeChecked(TestRailArtifactHandleSchema.ID);
		long size = attachment.getAttributeChecked(AttachmentFields.SIZE);
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The part is named "attachment" and always sent as `application/octet-stream`; its length
		// is the SIZE attribute, not measured from the source.
		payload.addPart("attachment", attachment.getFilename(), source, "application/octet-stream", size);
		// The response is read as Void, so nothing from it is kept.
		client.createPost("add_attachment_to_{#$type}/{id}", id).execute(Void.class, payload);
	}

}
