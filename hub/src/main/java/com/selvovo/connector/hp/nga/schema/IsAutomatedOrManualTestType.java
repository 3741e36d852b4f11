/*
 * Condition that is met when an entity's type equals the automated-test or manual-test value of
 * HpNgaSupportedEntityType.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

public class IsAutomatedOrManualTestType implements OperationCondition {
	@Override
	public boolean isSatisfied(Entity entity) {
		ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);
		// Calling equals on the enum-derived constants means a null type simply fails both checks
		// and yields false.
		return HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_TEST.toValueWithLabel().equals(type) || HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_TEST.toValueWithLabel().equals(type);
	}
}
