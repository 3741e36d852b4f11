/*
 * Streams a TestRail attachment's content into the caller's ContentSink with a GET to
 * get_attachment, addressed by the attachment's ID. The artifact handle is passed in but not used.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.gurock.testrail.schema.TestRailAttachmentSchema;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Retrieves an artifact attachment and places the payload in the provided ContentSink by processing the response from
 * the backing REST call.
 * 
 */
public class TestRailRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void retrieveAttachment(ArtifactHandle handle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

		// The ID is read from the attachment through the TestRail attachment schema's ID field.
		String attachmentId = attachment.getAttributeChecked(TestRailAttachmentSchema.ID);
		// executeStreamInto writes the response into the sink instead of mapping the body to a
		// model type as execute does elsewhere. The method's declared IOException covers failures
		// while writing.
		client.createGet("get_attachment/{id}", new Object[] { attachmentId }).executeStreamInto(contentSink);
	}

}
