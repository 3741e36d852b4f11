package com.selvovo.connector.hp.nga.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

/**
 * Defines the {@link OperationCondition} which returns true if {@link Entity} has ArtifactField.TYPE ==
 * HpNgaSupportedEntityType.MANUAL_RUN
 */
public class HpNgaIsManualRunType implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        // Compares against the full value-with-label object, so equality depends on that type's
        // equals, not just the ID.
        return entity.getAttributeChecked(ArtifactFields.TYPE).equals(
                HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.toValueWithLabel());
    }
}
