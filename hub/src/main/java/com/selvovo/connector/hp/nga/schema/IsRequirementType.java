/*
 * Checks whether an entity's type value equals either the requirement document type or the
 * requirement folder type.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

public class IsRequirementType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		// The type is read once and then compared with both known values in the return below. A
		// type equal to neither gives false.
		ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);
		// Only requirement documents and requirement folders count; other requirement kinds do not
		// match.
		return HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.toValueWithLabel().equals(type) || HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_FOLDER.toValueWithLabel().equals(type);
	}
}
