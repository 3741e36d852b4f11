/*
 * Lets an operation apply to every entity whose TYPE id is neither a test log nor a module, as
 * judged by QaSymphonyTypeIds, with both checks made on the same id read once.
 */
package com.selvovo.connector.qasymphony.qtestmanager.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

public class QaSymphonyStandardSearchArtifactPredicate implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);
		return !QaSymphonyTypeIds.isTestLog(type.getId()) && !QaSymphonyTypeIds.isModule(type.getId());
	}

}
