/*
 * Downloads an attachment's content by sending a GET to the location URI stored on the attachment
 * and streaming the response straight into the given sink.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;

public class TrelloRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

		URI attachmentLocation = attachment.getAttributeChecked(AttachmentFields.LOCATION);
		// The URI is sent in ASCII form, so any non-ASCII characters are percent-encoded. The
		// handle plays no part in the request.
		client.createGet(attachmentLocation.toASCIIString())
				.executeStreamInto(contentSink);

	}

}
