/*
 * Condition that holds when ClarizenTypes.isProject accepts the entity; it gates
 * ClarizenProjectContainmentSchema so its container fields apply only to projects.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

/**
 * 
 * Checks if the entity is of ClarizenTypes.PROJECT type
 */
public class ClarizenIsProjectType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		return ClarizenTypes.isProject(entity);
	}
}
