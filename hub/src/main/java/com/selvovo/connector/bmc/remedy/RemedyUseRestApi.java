package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

/**
 * Determine if REST API shall be used.
 */
public class RemedyUseRestApi implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity artifact) {
		// Always true, so operations conditioned on this class are always enabled.
		return true;
	}

}
