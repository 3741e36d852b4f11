/*
 * Holds only when the scope entity's TYPE attribute equals the task type option.
 */
package com.selvovo.connector.hp.ppm.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

public class HpPpmIsTaskType implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity scope) {
        // The stored attribute is the receiver of equals, so the attribute value's own equality
        // decides the match.
        return scope.getAttributeChecked(HpPpmFields.TYPE).equals(HpPpmTypeOptionsOperation.TASK_TYPE);
    }

}
