/*
 * Condition that is met only when an entity is neither a requirement nor an automated or manual
 * test.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

public class IsNotRequirementOrTestType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		// Both conditions are created fresh on each call.
		return !new IsRequirementType().isSatisfied(entity) && !new IsAutomatedOrManualTestType().isSatisfied(entity);
	}

}
