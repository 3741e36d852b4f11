/*
 * Declares what query-language searches the connector accepts. Both hooks ignore their scope and
 * field arguments, so every field allows EQUALS and CONTAINS conditions, combined with AND or OR.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;

public class CodeBeamerQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {

	/**
	 * The same field object that the search operations put into each partial artifact alongside
	 * the revision.
	 */
	public static final Field<String> SUMMARY = CodeBeamerPartialArtifactBuilder.SUMMARY_FIELD;

	@Override
	protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
		return OperatorCapabilities.supports(//
				ConditionOperator.EQUALS, //
				ConditionOperator.CONTAINS);
	}

	@Override
	protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
		return newLogicalExpressionCapabilities().supportsAnd().supportsOr().create();
	}

}
