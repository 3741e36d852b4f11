/*
 * Deletes one attachment of a CodeBeamer item through the v1 REST client. The operation is active
 * only under the CodeBeamerDoesNotSupportV3 condition.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment) {
		// The attachment's ID attribute alone names the DELETE target. The artifact handle is not
		// consulted.
		String id = attachment.getAttributeChecked(AttachmentFields.ID);
		// The response is read as Void, so any body the server returns is discarded.
		restClient.getRestClient().createDelete(id).execute(Void.class);
	}
}
