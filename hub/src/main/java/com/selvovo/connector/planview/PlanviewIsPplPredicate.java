/*
 * Condition met when the entity's type id matches the primary planning level.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.Entity;

public class PlanviewIsPplPredicate extends PlanviewAbstractOperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        return isPplType(entity);
    }

}
