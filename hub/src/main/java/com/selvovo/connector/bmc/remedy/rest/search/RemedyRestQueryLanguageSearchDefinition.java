/*
 * Gives the REST connector's query-language search its searchable fields and the operators allowed
 * on each. Fields come from a schema built with the REST client, the scope's artifact type and the
 * repository state. Assignee group fields are narrowed to CONTAINS alone, and all other fields get
 * the parent definition's operators.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRestVersionUtil;
import com.selvovo.connector.bmc.remedy.rest.schema.RemedyRestArtifactSchemaBuilder;
import com.selvovo.connector.bmc.remedy.search.RemedyQueryLanguageSearchDefinition;

import java.util.List;

import javax.inject.Inject;

public class RemedyRestQueryLanguageSearchDefinition extends RemedyQueryLanguageSearchDefinition {

	@Inject
	private RestClient restClient;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> getSupportedSearchFields(ArtifactSchemaScope scope) {
		// A new builder is made on every call, so the field list is rebuilt from the type and
		// state each time.
		return new RemedyRestArtifactSchemaBuilder(restClient, scope.getAttributeChecked(ArtifactFields.TYPE),
				stateProvider).buildQueryLanguageSchema();
	}

	@Override
	protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
		// Checked before the parent's rules so this restriction replaces whatever the parent would
		// allow.
		if (supportsContainsOnly(field)) {
			return OperatorCapabilities.supports(ConditionOperator.CONTAINS);
		}

		return super.defineSupportedOperators(scope, field);
	}

	/**
	 * The parent Assignee Groups field only supports CONTAINS on every version; the
	 * Assignee_Groups field itself is limited that way only below version 1808.
	 */
	private boolean supportsContainsOnly(Field<?> field) {
		if (field.getLabel().equals("Assignee Groups_parent")) {
			return true;
		}
		// Reached only after the parent-label test, so the version never affects that field.
		if (!RemedyRestVersionUtil.isRemedy1808OrHigher(stateProvider)) {
			// Matches by identity or by label, so either form of the field triggers the
			// restriction.
			return "Assignee_Groups".equals(field.getIdentity()) || field.getLabel().equals("Assignee Groups");
		}
		// From version 1808 on, Assignee Groups falls through to the parent's operators.
		return false;
	}
}
