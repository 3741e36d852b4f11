/*
 * Classifies application errors: it reports whether an error's code equals the code of
 * ARTIFACT_CAN_NOT_BE_UNMIGRATED.
 */
package com.selvovo.hub.state.transfer.imports;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.internal.hub.state.transfer.imports.StateTransferErrorType;

import org.springframework.stereotype.Component;

@Component
public class StateTransferErrorInspector {

	public boolean isArtifactCanNotBeUnmigratedError(ApplicationError error) {
		return StateTransferErrorType.ARTIFACT_CAN_NOT_BE_UNMIGRATED.getCode().equals(error.getCode());
	}
}
