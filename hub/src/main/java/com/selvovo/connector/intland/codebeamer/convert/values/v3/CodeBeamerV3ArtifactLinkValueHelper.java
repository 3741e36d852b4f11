/*
 * Turns an artifact link into the single v3 reference object used for outgoing values, after
 * checking that the target's formatted id is valid. The association converter also calls the check
 * directly.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;

class CodeBeamerV3ArtifactLinkValueHelper {

	List<CodeBeamerV3Object> getValues(ArtifactLink value, String referenceType) {
		// The list always holds exactly one element, because getValue either returns a new object
		// or throws.
		return ImmutableList.of(getValue(value, referenceType));
	}

	CodeBeamerV3Object getValue(ArtifactLink value, String referenceType) {
		ArtifactHandle handle = value.getTarget();
		verifyLink(handle);
		return new CodeBeamerV3Object(handle.getAttributeChecked(ArtifactFields.FORMATTED_ID), referenceType);
	}

	void verifyLink(ArtifactHandle handle) {
		String formattedId = handle.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// An invalid id is reported as a missing linked artifact, with no cause attached.
		if (!CodeBeamerIdRetriever.isValidFormattedId(formattedId)) {
			throw new LinkedArtifactNotFoundException(handle, "Artifact ID is invalid", null);
		}
	}

}
