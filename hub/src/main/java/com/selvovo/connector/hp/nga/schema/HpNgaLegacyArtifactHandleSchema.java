/*
 * Defines the legacy-API artifact handle fields for shared space, workspace, entity and id, all
 * required and read-only. They are built inline from private templates instead of reusing
 * HpNgaFieldBuilders, though their identities and labels match the shared builders and templates.
 * Workspace depends on shared space and entity depends on workspace, so the declarations must keep
 * that order.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Artifact handle schema for the legacy API.
 */
public class HpNgaLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Same identity and label as HpNgaFieldTemplates.SHARED_SPACE, but held here as a private
	 * constant for SHARED_SPACE below.
	 */
	private static final FieldTemplate<ValueWithLabel> SHARED_SPACE_TEMPLATE = newFieldTemplate("sharedSpace",
			"Shared Space");

	private static final FieldTemplate<String> ID_TEMPLATE = newFieldTemplate("id", "ID");

	public static final Field<ValueWithLabel> SHARED_SPACE = newValueWithLabelField() //
			.mapsTo(SHARED_SPACE_TEMPLATE) //
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
			.required() //
			.readOnly() //
			.create();

	public static final Field<ValueWithLabel> WORKSPACE = newValueWithLabelField() //
			.identity("workspace") //
			.label("Workspace") //
			.mapsTo(ArtifactFields.PROJECT) //
			.dependsOn(SHARED_SPACE) //
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
			.required() //
			.readOnly() //
			.create();

	public static final Field<ValueWithLabel> ENTITY = newValueWithLabelField() //
			.identity("entity") //
			.label("Entity") //
			.mapsTo(ArtifactFields.TYPE) //
			.dependsOn(WORKSPACE) //
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
			.required() //
			.readOnly() //
			.create();

	/**
	 * ID carries no PROP_IS_SYNTHETIC property, unlike the three structural fields above.
	 */
	public static final Field<String> ID = newStringField() //
			.mapsTo(ID_TEMPLATE) //
			.required() //
			.readOnly() //
			.create();
}
