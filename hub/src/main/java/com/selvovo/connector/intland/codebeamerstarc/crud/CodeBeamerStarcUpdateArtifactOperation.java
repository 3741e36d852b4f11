/*
 * Updates artifacts through the shared version 3 update logic but leaves external association
 * fields untouched, because that step does nothing here.
 */
package com.selvovo.connector.intland.codebeamerstarc.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerAbstractV3UpdateArtifactOperation;

public class CodeBeamerStarcUpdateArtifactOperation extends CodeBeamerAbstractV3UpdateArtifactOperation {

	@Override
	protected void updateExternalAssociationFields(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
		// no op
	}
}
