/*
 * Uploads an attachment to a Blueprint artifact and then publishes the change. The content is
 * streamed in a POST to the artifact's attachment list, using the declared size and a
 * Content-Disposition header that carries the file name. A ConnectorException from publishing
 * triggers a discard for that artifact before it is rethrown.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Charsets;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintStatusResponse;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import java.io.IOException;

import javax.inject.Inject;

public class BlueprintCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		String url = new BlueprintArtifactUrlBuilder().forArtifact(artifactHandle).toAttachmentListUrl();
		// The size comes from the attachment's SIZE attribute, not from the stream, and is handed
		// to the payload as the content length.
		long size = attachment.getAttributeChecked(AttachmentFields.SIZE);

		StreamingPayload payload = StreamingPayload.create(source, size);
		RestClient client = blueprintRestClient.getRestClient();
		RestRequest request = client.createPost(url);
		request.httpHeader("Content-Disposition", constructContentDispositionHeader(attachment));
		request.execute(BlueprintStatusResponse.class, payload);

		// Only publishing is guarded; a failed upload propagates without a discard.
		try {
			new BlueprintPublishChangesOperation(client).publish(artifactHandle);
		} catch (ConnectorException ce) {
			new BlueprintDiscardChangesOperation().discard(artifactHandle, client);
			throw ce;
		}
	}

	private String constructContentDispositionHeader(Attachment attachment) {
		StringBuilder sb = new StringBuilder(100);
		sb.append("attachment;filename=\"");
		// the file name is written byte by byte from its UTF-8 encoding
		byte[] bytes = attachment.getFilename().getBytes(Charsets.UTF_8);
		for (byte next : bytes) {
			// The & 0xff stops bytes above 127 from sign-extending. For example, é is C3 A9 in
			// UTF-8 and becomes the two chars U+00C3 and U+00A9.
			sb.append((char) (next & 0xff));
		}
		sb.append('"');
		return sb.toString();
	}
}
