package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

/**
 * 
 * Checks if the entity is of ClarizenTypes.TASK type
 */
public class ClarizenIsTaskType implements OperationCondition {

	/**
	 * Lets task-only operations run just for task entities.
	 */
	@Override
	public boolean isSatisfied(Entity entity) {
		return ClarizenTypes.isTask(entity);
	}
}
