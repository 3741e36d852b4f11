/*
 * Condition met when the base check classifies the entity as a standard activity.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.Entity;

public class PlanviewIsStandardActivityPredicate extends PlanviewAbstractOperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        return isStandardActivityType(entity);
    }
}
