/*
 * Turns a query-language search definition into a Clarizen entity query and posts it to
 * "/data/entityQuery" through a pagination handler, passing each result page to a
 * ClarizenSearchPageVisitor. createQuery selects a fixed set of fields, sorts newest-modified
 * first, and turns the definition's logical expression tree into nested AND/OR condition lists.
 * The summary field is resolved by copying the definition's attributes into a fresh schema scope
 * and reading that scope's schema. That lookup runs once for field selection and once more when
 * the builder supplier is created, so each search resolves it twice.
 */
package com.selvovo.connector.clarizen.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.model.query.ClarizenAndOperatorConditionsList;
import com.selvovo.connector.clarizen.model.query.ClarizenCondition;
import com.selvovo.connector.clarizen.model.query.ClarizenConditionsList;
import com.selvovo.connector.clarizen.model.query.ClarizenOrOperatorConditionsList;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchema;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ClarizenQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {
	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactService artifactService;

	@Override
	protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		// The request is fully built before paging starts, and the handler reuses it for every
		// page it fetches.
		ClarizenQueryRequest request = createQuery(searchDefinition);
		new ClarizenPostRequestPaginationHandler(client, request).doPostPaged("/data/entityQuery",
				createPageVisitor(searchDefinition, visitor));
	}

	protected ClarizenQueryRequest createQuery(QueryLanguageSearchDefinition searchDefinition) {
		// The selected fields are the same ones the page visitor later reads: external id,
		// summary, formatted id and last-modified.
		return new ClarizenQueryRequestBuilder().selectFields(getPartialArtifactFields(searchDefinition))
				.forEntityType(searchDefinition).orderByDescending(ClarizenFields.LAST_MODIFIED)
				.whereCompoundedConditions(buildConditionsListForWhereClause(searchDefinition)).create();
	}

	/**
	 * The root list's operator comes from the top-level expression: an OrExpression gives an OR
	 * list, and any other expression gives an AND list.
	 */
	private ClarizenConditionsList buildConditionsListForWhereClause(QueryLanguageSearchDefinition searchDefinition) {
		LogicalExpression expression = searchDefinition.getExpression();
		ClarizenConditionsList conditionsList = createConditionsListForExpressionType(expression);
		return populateConditionsFromExpression(expression, conditionsList, searchDefinition);
	}

	private ClarizenConditionsList populateConditionsFromExpression(LogicalExpression logicalExpression,
			ClarizenConditionsList conditions, QueryLanguageSearchDefinition searchDefinition) {
		// Recurses through the expression tree, building a matching nested list for each child
		// expression; for example A AND (B OR C) becomes an AND list holding A and an OR list
		// holding B and C. A child that is neither an AttributeCondition nor a LogicalExpression
		// is skipped without error.
		for (SearchExpression searchExpression : logicalExpression.getExpressions()) {
			if (searchExpression instanceof AttributeCondition) {
				addAttributeConditionToList((AttributeCondition) searchExpression, conditions);
			} else if (searchExpression instanceof LogicalExpression) {
				ClarizenConditionsList nestedConditions = createConditionsListForExpressionType(
						(LogicalExpression) searchExpression);
				populateConditionsFromExpression((LogicalExpression) searchExpression, nestedConditions,
						searchDefinition);
				conditions.addNestedExpression(nestedConditions);
			}
		}
		return conditions;
	}

	private ClarizenConditionsList createConditionsListForExpressionType(LogicalExpression expression) {
		if (expression instanceof LogicalExpression.OrExpression) {
			return new ClarizenOrOperatorConditionsList();
		}
		return new ClarizenAndOperatorConditionsList();
	}

	private void addAttributeConditionToList(AttributeCondition attributeCondition,
			ClarizenConditionsList conditionsList) {
		// A NOT_EQUALS condition is rewritten as (field = null OR field != value), so a record
		// whose field is null also satisfies it; all other operators convert one-to-one.
		if (isOperatorThatExcludesNullValuesByDefault(attributeCondition.getOperator())) {
			addConditionIncludingNullValuesToList(attributeCondition, conditionsList);
		} else {
			conditionsList.addCondition(convertAttributeCondition(attributeCondition));
		}
	}

	private boolean isOperatorThatExcludesNullValuesByDefault(ConditionOperator operator) {
		// Only NOT_EQUALS gets the null-inclusive rewrite.
		return ConditionOperator.NOT_EQUALS.equals(operator);
	}

	private void addConditionIncludingNullValuesToList(AttributeCondition attributeCondition,
			ClarizenConditionsList conditionsList) {
		ClarizenConditionsList nestedConditions = new ClarizenOrOperatorConditionsList();
		final String apiName = ClarizenConversionUtility.toApiName(attributeCondition.getField());
		// The typed local makes the constructor receive a null String, so the condition compares
		// the field to null.
		final String value = null;
		// adds the "attribute is null" condition to the sub filter
		nestedConditions.addCondition(new ClarizenCondition(apiName, value, ConditionOperator.EQUALS));
		nestedConditions.addCondition(convertAttributeCondition(attributeCondition));
		conditionsList.addNestedExpression(nestedConditions);
	}

	/**
	 * The field gives the API name and, together with the condition's value, the value string; the
	 * operator is copied unchanged.
	 */
	private ClarizenCondition convertAttributeCondition(AttributeCondition attributeCondition) {
		final String apiName = ClarizenConversionUtility.toApiName(attributeCondition.getField());
		final String value = ClarizenQueryLanguageFieldConverter
				.convertToConditionValueString(attributeCondition.getField(), attributeCondition.getValue());
		return new ClarizenCondition(apiName, value, attributeCondition.getOperator());
	}

	/**
	 * Collecting into a Set keeps one entry per identity, so two fields that share an identity are
	 * selected only once; the order is not kept.
	 */
	protected final Set<String> getPartialArtifactFields(SearchDefinition searchDefinition) {
		return ImmutableList
				.of(ClarizenFields.EXTERNAL_ID, getSummaryField(searchDefinition),
						ClarizenArtifactSchema.FORMATTED_ID, ClarizenFields.LAST_MODIFIED)
				.stream().map(Field::getIdentity).collect(Collectors.toSet());
	}

	private ClarizenSearchPageVisitor createPageVisitor(SearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		// The artifact type is read from the definition's TYPE attribute once and then stamped
		// onto every item the visitor builds.
		return new ClarizenSearchPageVisitor(visitor, getType(searchDefinition),
				partialArtifactBuilderSupplier(searchDefinition), conversions);
	}

	private ValueWithLabel getType(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}

	private Supplier<PartialArtifactBuilder> partialArtifactBuilderSupplier(SearchDefinition searchDefinition) {
		// The summary field is resolved when the supplier is created, not on each get(), so every
		// builder from one search shares it.
		Field<String> summaryField = getSummaryField(searchDefinition);
		return () -> partialArtifactBuilder(ClarizenArtifactSchema.REVISION, summaryField,
				ClarizenArtifactSchema.FORMATTED_ID);

	}

	private Field<String> getSummaryField(SearchDefinition searchDefinition) {
		// A new scope is filled with all of the definition's attributes before the lookup, so the
		// schema that supplies the summary field is the one those attributes select.
		ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
		EntityAttributeCopier.from(searchDefinition).to(scope).allTargetFields().copy();
		return artifactService.getArtifactSchema(scope).getFieldChecked(ArtifactFields.SUMMARY);
	}

}
