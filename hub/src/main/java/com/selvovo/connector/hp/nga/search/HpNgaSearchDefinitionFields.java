/*
 * Holds the static search-definition fields used by the search definitions, each created once when
 * the class loads. The fields form a dependency chain: workspace depends on shared space and
 * entity on workspace. Release, owner, phase and last-modified depend on entity or workspace, and
 * sprint depends on release. Declaration order matters, because a field can only depend on a
 * constant declared above it.
 */
package com.selvovo.connector.hp.nga.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

public final class HpNgaSearchDefinitionFields {
	public static final Field<ValueWithLabel> SHARED_SPACE = HpNgaFieldBuilders.getSharedSpaceBuilder()
			.copy()
			.description("Only includes artifacts within the specified shared space.")
			.create();

	public static final Field<ValueWithLabel> WORKSPACE = HpNgaFieldBuilders.getWorkspaceBuilder()
			.copy()
			.dependsOn(SHARED_SPACE)
			.description("Only includes artifacts within the specified workspace.")
			.create();

	public static final Field<ValueWithLabel> ENTITY = HpNgaFieldBuilders.getEntityBuilder()
			.copy()
			.dependsOn(WORKSPACE)
			.description("Only includes artifacts with the specified entity type.")
			.create();

	/**
	 * The formatted ID is the only field here marked required. It maps to the standard
	 * formatted-ID artifact field, which is the attribute the formatted-ID search reads back from
	 * the definition.
	 */
	public static final Field<String> FORMATTED_ID = Fields.newStringField()
			.mapsTo(ArtifactFields.FORMATTED_ID)
			.required()
			.create();

	public static final Field<ValueWithLabel> RELEASE = Fields.newValueWithLabelField()
			.mapsTo(HpNgaFieldTemplates.RELEASE)
			.dependsOn(ENTITY)
			.description("Only includes artifacts with the specified release.")
			.create();

	/**
	 * Sprint, owner, phase and last-modified set their own identity and label instead of mapping
	 * to a schema field; sprint depends on release, making it the deepest link in the chain.
	 */
	public static final Field<ValueWithLabel> SPRINT =
			Fields.newValueWithLabelField()
					.identity("sprint")
					.label("Sprint")
					.dependsOn(RELEASE)
					.description("Only includes artifacts with the specified sprint.")
					.create();

	public static final Field<ValueWithLabel> OWNER =
			Fields.newValueWithLabelField()
					.identity("owner")
					.label("Owner")
					.dependsOn(ENTITY)
					.description("Only includes artifacts with the specified owner.")
					.create();

	public static final Field<ValueWithLabel> PHASE =
			Fields.newValueWithLabelField()
					.identity("phase")
					.label("Phase")
					.dependsOn(ENTITY)
					.description("Only includes artifacts with the specified phase.")
					.create();

	public static final Field<ValueWithLabel> LAST_MODIFIED =
			Fields.newValueWithLabelField()
					.identity("lastModified")
					.label("Last Modified")
					.dependsOn(WORKSPACE)
					.description("Only includes artifacts modified since the specified time period.")
					.create();

	/**
	 * Private, so the class serves only as a holder of constants.
	 */
	private HpNgaSearchDefinitionFields() {
		// Prevent instantiation
	}
}
