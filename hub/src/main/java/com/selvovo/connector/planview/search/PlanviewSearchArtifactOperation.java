/*
 * Serves the named search types for artifacts that are not standard activities. It builds an SQL
 * query from the search definition and the primary planning level, runs it through a SOAP query
 * processor, and passes the visitor one partial artifact builder per row. Unlike the
 * query-language search, it passes no alternate map tables and applies no explicit ordering.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.planview.PlanviewIsNotStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The operation is active only when this predicate holds; the standard-activity search operation
 * is bound next to it for the same search types.
 */
@ConditionalOperation(PlanviewIsNotStandardActivityPredicate.class)
public class PlanviewSearchArtifactOperation extends SearchArtifactOperation {
	@Inject
	private SoapClient client;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
		PlanviewSqlQueryBuilder query = PlanviewSearchArtifactQueries.createQuery(searchDefinition,
				PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider));

		PlanviewSqlQueryResult queryResult;
		queryResult = query.process(new PlanviewSoapQueryProcessor(client));
		processSearchResult(visitor, queryResult);
	}

	private void processSearchResult(SearchArtifactOperation.SearchResultVisitor visitor,
			PlanviewSqlQueryResult queryResult) {
		List<Map<String, Object>> rows = queryResult.getRows();
		for (Map<String, Object> row : rows) {
			PartialArtifactBuilder builder = createArtifactBuilder(row);
			visitor.accept(builder);
		}

	}

	private PartialArtifactBuilder createArtifactBuilder(Map<String, Object> row) {
		// The formatted-id field here comes from PlanviewSearchFields, while the query-language
		// search uses the one from PlanviewArtifactFields.
		PartialArtifactBuilder builder = partialArtifactBuilder(PlanviewArtifactFields.REVISION,
				PlanviewArtifactFields.DESCRIPTION, PlanviewSearchFields.FORMATTED_ID);
		// The task key is taken from the "s.structure_code" column, so the query must return that
		// aliased column for every row.
		String key = PlanviewKeys.toTaskKey(PlanviewQueries.toString(row.get("s.structure_code")));
		return PlanviewPartialArtifactBuilder.createBaseArtifactBuilder(row, builder, key);
	}

}
