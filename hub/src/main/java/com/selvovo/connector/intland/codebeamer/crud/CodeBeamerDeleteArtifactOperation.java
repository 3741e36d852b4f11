/*
 * Deletes the item named by the handle through the v1 client, after the handle passes
 * CodeBeamerIdRetriever's validation.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		CodeBeamerIdRetriever.validateArtifactHandle(handle);
		// The path is built from the formatted-ID placeholder, and the response body is read as
		// Void.
		restClient.getRestClient().createDelete("/item/{#$formattedid}").execute(Void.class);
	}

}
