/*
 * Uploads one attachment to an existing item as a streaming multipart POST through the v1 client.
 * The attachment's filename is used as both the part name and the file name, and the media type is
 * guessed from the attachment. The server replies with a comment, which must list exactly one
 * attachment, or the operation fails.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAttachment;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerComment;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {

		StreamingMultipartPayload payload = StreamingMultipartPayload.create();

		String filename = attachment.getAttributeChecked(AttachmentFields.FILENAME);
		String mediaTypeString = guessMediaType(attachment).toString();
		// The filename is passed twice, once as the part name and once as the file name sent to
		// the server.
		payload.addPart(filename, filename, source, mediaTypeString);

		RestResponse<CodeBeamerComment> response = restClient.getRestClient()
				.createPost("/item/{#$formattedid}/attachment").execute(CodeBeamerComment.class, payload);
		CodeBeamerComment commentResponse = response.getPayload();
		List<CodeBeamerAttachment> attachments = commentResponse.getAttachments();
		// Zero or more than one attachment throws ConnectorException. The upload request has
		// already been sent by the time this check runs.
		if (attachments.isEmpty() || attachments.size() > 1) {
			throw new ConnectorException("Expected only one attachment:  " + attachments);
		}
	}
}
