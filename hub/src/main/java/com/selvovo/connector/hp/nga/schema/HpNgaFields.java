/*
 * Creates the ready-made HP NGA field instances shared across schemas by calling create() on
 * builders from HpNgaFieldBuilders or Fields. Shared space, workspace and entity form a dependency
 * chain, and each of the three is made read-only on a copy of its builder.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getEntityBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getFormattedIdBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getLocationFieldBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getSharedSpaceBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getWorkspaceBuilder;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Set;

/**
 * Pre-built fields
 */
public final class HpNgaFields {

	/**
	 * Immutable set of field identities, here only "user_tags", which is the identity of the
	 * USER_TAGS template.
	 */
	public static final Set<String> FIELDS_ACCEPTING_NEW_VALUES = ImmutableSet.of("user_tags");

	public static final Field<ValueWithLabel> SHARED_SPACE = getSharedSpaceBuilder() //
			.copy() //
			.readOnly() //
			.create();

	/**
	 * Because WORKSPACE refers to SHARED_SPACE and ENTITY refers to WORKSPACE, Java requires these
	 * static declarations to stay in this order.
	 */
	public static final Field<ValueWithLabel> WORKSPACE = getWorkspaceBuilder() //
			.copy() //
			.dependsOn(SHARED_SPACE) //
			.readOnly() //
			.create();

	public static final Field<ValueWithLabel> ENTITY = getEntityBuilder() //
			.copy() //
			.dependsOn(WORKSPACE) //
			.readOnly() //
			.create();

	public static final Field<String> SUMMARY = Fields.newStringField() //
			.mapsTo(ArtifactFields.SUMMARY) //
			.required() //
			.create();

	public static final Field<String> ID = Fields.newStringField() //
			.mapsTo(HpNgaFieldTemplates.ID) //
			.required() //
			.readOnly() //
			.create();

	/**
	 * Unlike the three chained fields above, these fields are created directly from their builders
	 * without copy().
	 */
	public static final Field<String> FORMATTED_ID = getFormattedIdBuilder().create();

	public static final Field<Revision> VERSION_STAMP = Fields.newRevisionField().create();

	public static final Field<URI> LOCATION = getLocationFieldBuilder().create();

	private HpNgaFields() {
		// constants
	}
}
