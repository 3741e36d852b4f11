/*
 * Condition that holds when ClarizenTypes.isMilestone accepts the entity;
 * ClarizenMilestoneContainmentSchema uses it so its fields apply only to milestones.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

/**
 * 
 * Checks if the entity is of ClarizenTypes.MILESTONE type
 */
public class ClarizenIsMilestoneType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		return ClarizenTypes.isMilestone(entity);
	}
}
