/*
 * Static helpers shared by the connector: reading an artifact path from an entity's type, building
 * revisions, field predicates for custom, relation and predefined fields, and resolving a type
 * option by its label.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessRelationDirection;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.util.Locale;

/**
 * Various utility methods.
 * 
 */
public final class TargetprocessUtils {
	private TargetprocessUtils() {
	}

	public static String toArtifactPath(Entity entity) {
		// The path is not stored on the entity itself; it is the TYPE_PATH property of the value
		// held in the entity's TYPE attribute, which is read with getAttributeChecked.
		return entity.getAttributeChecked(TargetprocessFields.TYPE)
				.<String> getProperty(TargetprocessConstants.TYPE_PATH);
	}

	public static Revision revision(TargetprocessAssignableEntity entity) {
		// Combines the ModifyDate text with LastCommentDate, in that order, so a change in either
		// value produces a different revision.
		return Revision.composite()
				.add(entity.getAttribute("ModifyDate").toString())
				.add((String) entity.getAttribute("LastCommentDate")).create();
	}

	public static FieldPredicate customField() {
		return FieldPredicates.withPropertyValue(TargetprocessConstants.CUSTOM_FIELD, Boolean.TRUE);
	}

	public static FieldPredicate relationsField() {
		// Matches any field whose RELATION_DIRECTION property equals the name of either Inbound or
		// Outbound.
		return FieldPredicates.or(
				FieldPredicates.withPropertyValue(TargetprocessConstants.RELATION_DIRECTION,
						TargetprocessRelationDirection.Inbound.name()),
				FieldPredicates.withPropertyValue(TargetprocessConstants.RELATION_DIRECTION,
						TargetprocessRelationDirection.Outbound.name()));
	}

	public static FieldPredicate predefinedField() {
		// Matches fields built from any of five templates: revision, location, formatted id,
		// closed and the Targetprocess process template.
		return FieldPredicates.or(FieldPredicates.fieldTemplate(ArtifactFields.REVISION),
				FieldPredicates.fieldTemplate(ArtifactFields.LOCATION),
				FieldPredicates.fieldTemplate(ArtifactFields.FORMATTED_ID),
				FieldPredicates.fieldTemplate(ArtifactFields.CLOSED),
				FieldPredicates.fieldTemplate(TargetprocessFieldTemplates.PROCESS));
	}

	public static ValueWithLabel getOrCreateTypeValueByLabel(ArtifactOptionsProvider optionsProvider,
			Entity entityWithOptions, String label) {
		// The label is lower-cased with Locale.ROOT so the match does not depend on the default
		// locale. For example, "UserStory" is looked up as "userstory" under the LOWER_CASE_TYPE
		// property of the TYPE options, and an option is created when none matches.
		ValueWithLabel type = optionsProvider.getOptions(entityWithOptions, TargetprocessFields.TYPE)
				.getOrCreateByProperty(TargetprocessConstants.LOWER_CASE_TYPE, label.toLowerCase(Locale.ROOT));

		return type;
	}
}
