/*
 * Defines the legacy-API schema scope fields as a chain of shared space, workspace and entity, in
 * which each field depends on the one before. They match the handle schema's fields in identity,
 * mapping and synthetic flag, but they omit readOnly, and no id field is defined.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Artifact schema scope for the legacy API.
 */
public class HpNgaLegacyArtifactSchemaScopeOperation extends DefineArtifactSchemaScopeOperation {

	/**
	 * Has the same identity and label as the handle schema's private template, but is held here as
	 * a separate constant.
	 */
	private static final FieldTemplate<ValueWithLabel> SHARED_SPACE_TEMPLATE = newFieldTemplate("sharedSpace",
			"Shared Space");

	public static final Field<ValueWithLabel> SHARED_SPACE = newValueWithLabelField() //
			.mapsTo(SHARED_SPACE_TEMPLATE) //
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
			.required() //
			.create();

	/**
	 * Because it refers to SHARED_SPACE through dependsOn, this field must stay declared after it,
	 * as ENTITY must after WORKSPACE.
	 */
	public static final Field<ValueWithLabel> WORKSPACE = newValueWithLabelField() //
			.identity("workspace") //
			.label("Workspace") //
			.mapsTo(ArtifactFields.PROJECT) //
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
			.required() //
			.dependsOn(SHARED_SPACE) //
			.create();

	public static final Field<ValueWithLabel> ENTITY = newValueWithLabelField() //
			.identity("entity") //
			.label("Entity") //
			.mapsTo(ArtifactFields.TYPE) //
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
			.required() //
			.dependsOn(WORKSPACE) //
			.create();
}
