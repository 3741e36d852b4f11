/*
 * Runs standard-activity searches and is active only where PlanviewIsStandardActivityPredicate
 * applies. It builds the query with PlanviewSearchArtifactQueries, executes it through a SOAP
 * query processor on the injected client, and passes one partial artifact builder per result row
 * to the visitor.
 */
package com.selvovo.connector.planview.search;

import static com.selvovo.connector.planview.search.PlanviewPartialArtifactBuilder.createBaseArtifactBuilder;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewSearchStandardActivityOperation extends SearchArtifactOperation {
	@Inject
	private SoapClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {

		PlanviewSqlQueryBuilder query = PlanviewSearchArtifactQueries.createStandardActivitySearchQuery(searchDefinition);
		PlanviewSqlQueryResult queryResult = query.process(new PlanviewSoapQueryProcessor(client));
		processSearchResult(visitor, queryResult);

	}

	/**
	 * One builder is created and visited for each row, in row order. An empty result visits
	 * nothing.
	 */
	private void processSearchResult(SearchResultVisitor visitor, PlanviewSqlQueryResult queryResult) {
		List<Map<String, Object>> rows = queryResult.getRows();

		for (Map<String, Object> row : rows) {
			PartialArtifactBuilder builder = createArtifactBuilder(row);
			visitor.accept(builder);
		}

	}

	private PartialArtifactBuilder createArtifactBuilder(Map<String, Object> row) {
		// Declares the revision, description and formatted-ID fields. The key is derived from the
		// row's structure code, and createBaseArtifactBuilder fills the remaining values from the
		// row.
		PartialArtifactBuilder builder = partialArtifactBuilder(PlanviewArtifactFields.REVISION,
				PlanviewArtifactFields.DESCRIPTION, PlanviewSearchFields.FORMATTED_ID);
		String key = PlanviewKeys.toStandardActivityKey(PlanviewQueries.toString(row.get("s.structure_code")));
		return createBaseArtifactBuilder(row, builder, key);
	}
}
