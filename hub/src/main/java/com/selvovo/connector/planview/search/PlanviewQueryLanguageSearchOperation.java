/*
 * Runs a query-language search against Planview. It turns the search definition into an SQL query
 * builder, using the repository's primary planning level and alternate map tables, and applies the
 * shared search ordering. It then runs the query through a SOAP query processor and hands the
 * visitor one partial artifact builder per result row, in row order.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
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

public class PlanviewQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {
	@Inject
	private SoapClient client;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		PlanviewSqlQueryBuilder queryBuilder = new PlanviewQueryLanguageBuilder().createQuery(searchDefinition,
				PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider),
				PlanviewRepositoryStateProvider.getAlternateMapTables(stateProvider));
		// Ordering is set on the builder before processing, because once the query has run, the
		// fetched rows can no longer be reordered through the builder.
		PlanviewQueryBuilder.applySearchOrdering(queryBuilder);
		processSearchResult(retrieveBasicQueryResults(queryBuilder), visitor);
	}

	private void processSearchResult(PlanviewSqlQueryResult queryResult,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		List<Map<String, Object>> rows = queryResult.getRows();
		for (Map<String, Object> row : rows) {
			PartialArtifactBuilder builder = createArtifactBuilder(row);
			visitor.accept(builder);
		}

	}

	private PartialArtifactBuilder createArtifactBuilder(Map<String, Object> row) {
		// Each result is a partial artifact that declares only the revision, description and
		// formatted-id fields.
		PartialArtifactBuilder builder = partialArtifactBuilder(PlanviewArtifactFields.REVISION,
				PlanviewArtifactFields.DESCRIPTION, PlanviewArtifactFields.FORMATTED_ID);
		// The key comes from the row's "s.structure_code" column, looked up by its alias-prefixed
		// name exactly as the query returns it.
		String key = PlanviewKeys.toTaskKey(PlanviewQueries.toString(row.get("s.structure_code")));

		return PlanviewPartialArtifactBuilder.createBaseArtifactBuilder(row, builder, key);
	}

	private PlanviewSqlQueryResult retrieveBasicQueryResults(PlanviewSqlQueryBuilder queryBuilder) {
		// A new processor wraps the injected client on each search.
		return queryBuilder.process(new PlanviewSoapQueryProcessor(client));
	}
}
