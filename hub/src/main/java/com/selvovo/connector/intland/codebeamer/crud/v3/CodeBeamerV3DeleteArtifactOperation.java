/*
 * Deletes an item on the server by its formatted id and refuses any id that fails the format
 * check.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

import javax.inject.Inject;

public class CodeBeamerV3DeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle artifact) {
		String artifactId = artifact.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// An invalid id is reported as a missing artifact and no request is sent; the check also
		// guards the delete path, which is built by plain string concatenation.
		if (!CodeBeamerIdRetriever.isValidFormattedId(artifactId)) {
			throw new ArtifactNotFoundException();
		}
		restClient.createDelete("/items/" + artifactId).execute(Void.class);
	}

}
