/*
 * Uploads one attachment's content to an artifact with a single streaming POST to its blob-handles
 * endpoint. The file name and media type are sent as request headers rather than in the body.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.io.IOException;

import javax.inject.Inject;

public class QaSymphonyCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private QaSymphonyClientProvider clientProvider;

	@Override
	protected void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource source)
			throws IOException {
		// The artifact's numeric id fills the objectId placeholder of the path as a string.
		Long artifactId = handle.getAttributeChecked(QaSymphonyFieldTemplates.ID);
		String fileName = attachment.getAttributeChecked(AttachmentFields.FILENAME);

		// The content source is wrapped as a streaming payload, so this method never reads the
		// content into memory itself.
		StreamingPayload payload = StreamingPayload.create(source);
		RestClient client = clientProvider.getTokenAuthenticatedClient();

		// The request sends three headers: File-Name from the attachment's filename, Cache-Control
		// set to no-cache, and Content-Type from the inherited media-type guess. The response body
		// is not read.
		client.createPost("{#base}/projects/{#project}/{#type}/{objectId}/blob-handles", artifactId.toString())
				.httpHeader("File-Name", fileName).httpHeader("Cache-Control", "no-cache")
				.httpHeader("Content-Type", guessMediaType(attachment).toString()).execute(Void.class, payload);
	}

}
