/*
 * Declares the legacy project and tracker fields of a schema scope. Both are built from the shared
 * CodeBeamerLegacyFieldBuilders, so they match the search-definition fields, and the tracker field
 * is declared as depending on the project field.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * A name-space for definitions of legacy {@link ArtifactSchemaScope} attributes.
 * 
 * Used during migration-operations.
 * 
 */
@SuppressWarnings("null")
public class CodeBeamerLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	/**
	 * Must stay above TRACKER: static fields initialise in text order, so moving it below would
	 * hand null to TRACKER's dependsOn.
	 */
	public static final Field<ValueWithLabel> PROJECT = CodeBeamerLegacyFieldBuilders.createProjectBuilder()
			.create();

	/**
	 * Finishes the shared tracker builder, adds the dependency on this class's own PROJECT field,
	 * then calls create.
	 */
	public static final Field<ValueWithLabel> TRACKER = CodeBeamerLegacyFieldBuilders.createTrackerBuilder()
			.dependsOn(PROJECT)
			.create();

}
