/*
 * Runs a ServiceDesk search for one artifact type. It first loads that type's schema, then builds
 * an encoded query string from the search definition. It pages through the results with a query
 * operation, which hands them to a result visitor. The query string has an optional class-name
 * condition, then either the user's filter (with its own ORDERBY clauses removed) or a
 * formatted-id match. It always ends with a fixed ordering. The injected client and service are
 * shared by the query, the visitor and the comment and attachment retrievals.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskBatchForUrlLengthStrategy;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveAttachmentsOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveCommentsOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * {@link SearchArtifactOperation} which handles the standard ServiceDesk search types.
 */
public class ServiceDeskStandardSearchOperation extends SearchArtifactOperation implements
		ServiceDeskPartialArtifactBuilderProvider {

	/**
	 * Matches one ORDERBY clause, with an optional leading caret, up to the next caret; for
	 * example "a=1^ORDERBYnumber^b=2" becomes "a=1^b=2".
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile("(\\^)?ORDERBY[^\\^]*");
	@Inject
	private RestClient client;
	@Inject
	private ArtifactService service;
	@Inject
	private Conversions conversions;
	private final ServiceDeskSearchQueryFieldRetriever searchQueryFieldRetriever = new ServiceDeskSearchQueryFieldRetriever();

	@Override
	@Blocking
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel type = searchDefinition.getAttributeChecked(ServiceDeskFields.TYPE);
		// The schema for the requested type drives both the query string and the list of fields
		// the query fetches.
		Schema schema = getArtifactSchema(type);

		// Passing this lets the visitor build partial artifacts through
		// providePartialArtifactBuilder.
		ServiceDeskResultVisitor resultVisitor = new ServiceDeskResultVisitor(service, conversions, this, type, schema,
				new ServiceDeskRetrieveCommentsOperation(client), new ServiceDeskRetrieveAttachmentsOperation(client),
				visitor);
		ServiceDeskQueryOperation<ServiceDeskArtifact, ResultList.ServiceDeskArtifactList> queryOperation = new ServiceDeskQueryOperation<>(
				ResultList.ServiceDeskArtifactList.class, client, type.getId(),
				getQueryString(searchDefinition, schema, type), searchQueryFieldRetriever.getQueryFields(schema));
		// The page size comes from ServiceDeskBatchForUrlLengthStrategy given 500, not from a
		// fixed count.
		queryOperation.setPageSize(ServiceDeskBatchForUrlLengthStrategy.getOptimalPageSizeForBatchRequests(500L));
		queryOperation.doGet(resultVisitor);
	}

	@VisibleForTesting
	String getQueryString(SearchDefinition searchDefinition, Schema schema, ValueWithLabel type) {
		StringBuilder query = new StringBuilder();
		// only types that have a class name column are filtered by it
		if (schema.hasField(ServiceDeskFieldTemplates.SYS_CLASS_NAME)) {
			// For a type id of incident this adds "sys_class_name=incident^".
			query.append("sys_class_name").append('=').append(type.getId()).append('^');
		}
		// SEARCH_TYPE_BY_TYPE adds no condition of its own, so only the class-name condition and
		// the ordering apply.
		if (searchDefinition.getSearchType().equals(ServiceDeskSearchTypes.SEARCH_TYPE_BY_FILTER)) {
			applyFilter(searchDefinition, query);
		} else if (searchDefinition.getSearchType().equals(ServiceDeskSearchTypes.SEARCH_TYPE_BY_FORMATTED_ID)) {
			query.append(formattedIdFilter(searchDefinition, schema));
			query.append('^');
		}
		// Results are sorted newest update first, with sys_id as the tie-breaker. Because user
		// ORDERBY clauses are stripped, this is the only ordering, which keeps results in
		// modification order.
		return query.append("ORDERBYDESCsys_updated_on^ORDERBYsys_id").toString();
	}

	private void applyFilter(SearchDefinition searchDefinition, StringBuilder query) {
		// The filter attribute must be present; the expression is read from its
		// "search-filter-key" property.
		String filterExpression = searchDefinition.getAttributeChecked(ServiceDeskFields.FILTER)
				.getProperty("search-filter-key");
		filterExpression = normalizeFilterExpression(filterExpression);

		// An empty filter after normalizing adds nothing, so no stray caret is appended.
		if (!Strings.isNullOrEmpty(filterExpression)) {
			query.append(filterExpression);
			query.append('^');
		}
	}

	/**
	 * Remove any ORDERBY clause, apply common changes to the expression
	 */
	private String normalizeFilterExpression(String filterExpression) {
		String normalizedFilter = removeOrderByClause(filterExpression).trim();
		// Removal can leave a leading caret: "ORDERBYnumber^a=1" becomes "^a=1" and then "a=1".
		if (normalizedFilter.startsWith("^")) {
			normalizedFilter = normalizedFilter.substring(1);
		}
		return normalizedFilter;
	}

	private String removeOrderByClause(String filter) {
		return ORDER_BY_PATTERN.matcher(filter).replaceAll("");
	}

	private String formattedIdFilter(SearchDefinition searchDefinition, Schema schema) {
		Field<?> formattedIdField = schema.getFieldChecked(ArtifactFields.FORMATTED_ID);
		String column = formattedIdField.getIdentity();

		String searchValue = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// try matching the formatted id, OR trying to match on sys_id
		String expression = MessageFormat.format("{0}={1}", column, searchValue);
		// With column number and value INC001 this gives "sys_id=INC001^ORnumber=INC001". When the
		// formatted-id column is sys_id, only the single match is used.
		if (!"sys_id".equals(column)) {
			expression = MessageFormat.format("{0}={1}^OR{2}", "sys_id", searchValue, expression);
		}

		return expression;
	}

	private Schema getArtifactSchema(ValueWithLabel type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		// Scoping the schema lookup to the type makes the returned schema describe that type's
		// fields.
		scope.setAttribute(ArtifactFields.TYPE, type);
		return service.getArtifactSchema(scope);
	}

	@Override
	public PartialArtifactBuilder providePartialArtifactBuilder(Field<Revision> revisionField,
			Field<?> summaryField, Field<?> formattedIdField) {
		// Delegates to the inherited builder so the result visitor can reach it through the
		// provider interface.
		return partialArtifactBuilder(revisionField, summaryField, formattedIdField);
	}
}
