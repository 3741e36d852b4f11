/*
 * Holds when the scope entity's TYPE attribute does not equal the task type option. It returns the
 * exact opposite of HpPpmIsTaskType for the same entity.
 */
package com.selvovo.connector.hp.ppm.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

public class HpPpmIsNotTaskType implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity scope) {
        return !scope.getAttributeChecked(HpPpmFields.TYPE).equals(HpPpmTypeOptionsOperation.TASK_TYPE);
    }

}
