package com.selvovo.connector.hp.nga.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

/**
 * Defines the {@link OperationCondition} which returns true if {@link Entity} has a ArtifactField.TYPE !=
 * HpNgaSupportedEntityType.MANUAL_RUN
 */
public class HpNgaIsNotManualRunType implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        // Exact negation of the manual run check, so every entity satisfies exactly one of the two
        // conditions.
        return !entity.getAttributeChecked(ArtifactFields.TYPE).equals(
                HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.toValueWithLabel());
    }
}
