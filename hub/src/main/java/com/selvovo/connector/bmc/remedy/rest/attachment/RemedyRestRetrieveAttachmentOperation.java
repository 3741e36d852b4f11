/*
 * Downloads an attachment's content through the REST API. It issues a GET on the URI stored in the
 * attachment's LOCATION attribute and streams the response body into the given sink.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.attachment.RemedyAttachmentSchema;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle aParentEntity, Attachment aAttachment, ContentSink aContentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		// Requests the body as application/octet-stream so the file bytes stream into the sink.
		restClient.createGet(getUrl(aAttachment)).httpHeader("Accept", "application/octet-stream")
				.executeStreamInto(aContentSink);
	}

	private String getUrl(Attachment aAttachment) {
		// Without a stored location there is nothing to fetch. In that case an
		// AttachmentNotFoundException naming the attachment's ID and filename is thrown before any
		// request is made.
		URI location = aAttachment.getAttribute(RemedyAttachmentSchema.LOCATION);
		if (location != null) {
			return location.toString();
		}

		throw new AttachmentNotFoundException(MessageFormat.format(
				"Attachment URL/Location not found for attachment with ID: {0} and filename: {1}",
				aAttachment.getAttribute(RemedyAttachmentSchema.ID),
				aAttachment.getAttribute(RemedyAttachmentSchema.FILENAME)));
	}

}
