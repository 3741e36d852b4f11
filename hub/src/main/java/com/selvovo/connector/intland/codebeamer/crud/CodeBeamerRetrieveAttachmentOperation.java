/*
 * Streams the content of one attachment of a CodeBeamer item into the caller's sink through the v1
 * REST client. The operation is active only under the CodeBeamerDoesNotSupportV3 condition.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;

/**
 * This operation is responsible for getting an attachments from CodeBeamer
 */
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment entity, ContentSink sink)
			throws IOException {
		// The attachment's LOCATION attribute, turned into a string, is the GET target. The
		// artifact handle is not consulted.
		String location = entity.getAttributeChecked(AttachmentFields.LOCATION).toString();

		// The response body is written into the supplied sink, and any IOException from that
		// transfer goes straight to the caller.
		this.restClient.getRestClient().createGet(location).executeStreamInto(sink);
	}
}
