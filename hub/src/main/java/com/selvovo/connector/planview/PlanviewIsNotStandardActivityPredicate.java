/*
 * Condition met for every entity that the base check does not classify as a standard activity.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.Entity;

public class PlanviewIsNotStandardActivityPredicate extends PlanviewAbstractOperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        return !isStandardActivityType(entity);
    }
}
