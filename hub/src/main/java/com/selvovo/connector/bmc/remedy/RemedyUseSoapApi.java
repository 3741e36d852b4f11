package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

/**
 * Determine if SOAP API shall be used.
 */
public class RemedyUseSoapApi implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity artifact) {
		// Always false, so operations conditioned on this class are never enabled.
		return false;
	}

}
