/*
 * Streams one attachment's raw content into the given sink with a single GET that asks for an
 * octet stream.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;

import javax.inject.Inject;

public class HpNgaRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachmentHandle,
			ContentSink contentSink) throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		// Placeholders written in the {#name} form are resolved by the client, not filled in this
		// method. The request's Accept header asks for raw bytes instead of a JSON entity.
		String urlTemplate = "/api/shared_spaces/{#sharedSpace}/workspaces/{#workspace}/attachments/{#attachmentId}/{#attachmentFilename}";
		client.createGet(urlTemplate).httpHeader("Accept", "application/octet-stream").executeStreamInto(contentSink);
	}

}
