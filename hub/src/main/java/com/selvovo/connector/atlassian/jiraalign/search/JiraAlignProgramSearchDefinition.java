/*
 * Declares the static fields that program searches take as input: a search type field taken from
 * the schema scope, and a required program ID field holding a comma-separated string that carries
 * a list-options endpoint property of "programs".
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchemaScope;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

/**
 * Search definition shared by both program search types, so small-set and large-set program
 * searches take the same inputs.
 */
public class JiraAlignProgramSearchDefinition extends DefineSearchDefinitionOperation {

	/**
	 * This is the same Field object as JiraAlignArtifactSchemaScope.TYPE, so the search type input
	 * uses that field's identity and settings.
	 */
	@SuppressWarnings("unchecked")
	public static final Field<ValueWithLabel> SEARCH_TYPE = JiraAlignArtifactSchemaScope.TYPE;

	/**
	 * Program IDs
	 */
	@SuppressWarnings("unchecked")
	public static final Field<String> SEARCH_PROGRAM_IDS = Fields.newStringField().identity("programs")
			.label("Programs")
			.description("Comma separated list of Program IDs").required()
			.property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "programs").create();

}
