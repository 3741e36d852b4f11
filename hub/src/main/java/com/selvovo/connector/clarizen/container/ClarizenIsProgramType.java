/*
 * Condition that holds when ClarizenTypes.isProgram accepts the entity; it gates
 * ClarizenNoOpContainmentSchema, which defines no fields.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

/**
 * 
 * Checks if the entity is of ClarizenTypes.PROGRAM type
 */
public class ClarizenIsProgramType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		return ClarizenTypes.isProgram(entity);
	}
}
