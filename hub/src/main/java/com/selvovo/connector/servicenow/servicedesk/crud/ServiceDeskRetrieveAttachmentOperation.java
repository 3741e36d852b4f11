/*
 * Streams one attachment's file content from the instance's attachment file endpoint into the
 * caller's ContentSink, using the injected REST client; the response body is written to the sink
 * rather than returned.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;

import javax.inject.Inject;

public class ServiceDeskRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		restClient.createGet("/api/now/v1/attachment/{#attachment-id}/file")
				.executeStreamInto(contentSink);
	}

}
