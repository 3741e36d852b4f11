/*
 * Declares the legacy project and tracker fields of a search definition. Both come from the same
 * builders as the schema-scope fields, and the tracker field depends on the project field.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * A name-space for definitions of legacy {@link SearchDefinition} in Codebeamer.
 * 
 * Used during migration-operations.
 * 
 */
@SuppressWarnings("null")
public class CodeBeamerLegacyProjectSearchDefinition extends DefineSearchDefinitionOperation {

	/**
	 * Must stay above TRACKER, because static initialisers run in text order and TRACKER reads
	 * this field in dependsOn.
	 */
	public static final Field<ValueWithLabel> PROJECT = CodeBeamerLegacyFieldBuilders.createProjectBuilder()
			.create();

	public static final Field<ValueWithLabel> TRACKER = CodeBeamerLegacyFieldBuilders.createTrackerBuilder()
			.dependsOn(PROJECT)
			.create();
}
