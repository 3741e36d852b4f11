/*
 * Retrieves artifacts through the shared version 3 retrieve logic, but converts no external
 * associations because that step has an empty body here.
 */
package com.selvovo.connector.intland.codebeamerstarc.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerAbstractV3RetrieveArtifactOperation;

/**
 * Retrieves the CodeBeamer STARC artifacts.
 *
 */
public class CodeBeamerStarcRetrieveArtifactOperation extends CodeBeamerAbstractV3RetrieveArtifactOperation {

	protected void convertExternalAssociations(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion) {
		// no op
	}
}
