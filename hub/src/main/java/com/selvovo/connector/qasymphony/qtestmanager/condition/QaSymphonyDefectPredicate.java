/*
 * Decides whether an operation applies to an entity by reading its TYPE attribute and asking
 * QaSymphonyTypeIds whether that type id marks a defect; every other type fails the condition.
 */
package com.selvovo.connector.qasymphony.qtestmanager.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

public class QaSymphonyDefectPredicate implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);

		return QaSymphonyTypeIds.isDefect(type.getId());
	}

}
