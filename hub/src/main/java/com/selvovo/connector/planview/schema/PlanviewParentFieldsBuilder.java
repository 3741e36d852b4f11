/*
 * Builds the required parent-link field for an artifact whose type id is a numeric planning level.
 * It reads the selected type from the scope and subtracts one to get the parent level. A field is
 * returned only when that level is deeper than the primary planning level; otherwise the result is
 * null. Example: with primary level 2 and selected type "4", the parent level is 3, so the link
 * demands a target of type "3". With selected type "3", the parent level is 2, which is not
 * greater than 2, so null.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewParentFieldsBuilder {

	private final ArtifactSchemaScope scope;
	private final int primaryPlanningLevel;

	public PlanviewParentFieldsBuilder(int primaryPlanningLevel, ArtifactSchemaScope scope) {
		this.primaryPlanningLevel = primaryPlanningLevel;
		this.scope = scope;

	}

	public @Nullable Field<ArtifactLink> create() {
		int selectedTypeLevel = getSelectedTypeLevel();
		return getParentLinkField(selectedTypeLevel);
	}

	private @Nullable Field<ArtifactLink> getParentLinkField(int selectedTypeLevel) {
		int parentLevel = selectedTypeLevel - 1;
		// Strictly greater, so a parent at the primary level itself is not linked here.
		if (parentLevel > primaryPlanningLevel) {
			return createLink(parentLevel);
		}
		return null;
	}

	private Field<ArtifactLink> createLink(int parentLevel) {
		return Fields.newArtifactLinkField()
				.mapsTo(ArtifactFields.PARENT_ARTIFACT).required()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, String.valueOf(parentLevel), new String[0]).create();
	}

	private int getSelectedTypeLevel() {
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		// A type id that is not a decimal integer makes this throw NumberFormatException.
		return Integer.parseInt(type.getId());
	}

}
