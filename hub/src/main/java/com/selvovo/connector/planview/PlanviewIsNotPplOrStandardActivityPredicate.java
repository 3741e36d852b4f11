/*
 * Condition met only for entities that are neither of the primary planning level nor standard
 * activities.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.Entity;

public class PlanviewIsNotPplOrStandardActivityPredicate extends PlanviewAbstractOperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        return !isPplType(entity) && !isStandardActivityType(entity);
    }
}
