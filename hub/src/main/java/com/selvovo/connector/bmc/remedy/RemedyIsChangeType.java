/*
 * An operation condition that holds only when the entity's type attribute has the id Change.
 */
package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

public class RemedyIsChangeType implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        // Compares the id exactly and with case, not the label.
        return getType(entity).getId().equals("Change");
    }

    private ValueWithLabel getType(Entity entity) {
        return entity.getAttributeChecked(RemedyArtifactFields.TYPE);
    }

}
