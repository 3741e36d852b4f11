/*
 * Runs a search through a user-defined list view. It fetches the view's description from the
 * server, keeps the view's query from FROM onwards, and puts a select clause of the search fields
 * in front of it. Descending SystemModstamp ordering is placed ahead of any ORDER BY the view
 * already has, or added when the view has none.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.model.SalesforceViewDescription;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;

import java.text.MessageFormat;

public class SalesforceSearchByObjectView extends SalesforceSearchOperation {

	public static final Field<ValueWithLabel> VIEW = Fields.newValueWithLabelField().identity("view").label("View")
			.dependsOn(SEARCH_TYPE).required().description("Only includes artifacts within the specified view.")
			.create();

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// The path keeps its {#$type} and {#view} placeholders; this method passes the template to
		// the client without filling them itself.
		String serverDefinedQuery = client.doGet("/sobjects/{#$type}/listviews/{#view}/describe",
				SalesforceViewDescription.class).getQuery();
		SalesforceSoqlQuery queryFromSearchDefinition = newSoqlQuerySelectingSearchFields(searchDefinition);
		SalesforceSoqlQuery searchQuery = createSoqlQueryFromServerQueryString(serverDefinedQuery,
				queryFromSearchDefinition);
		queryPaged(searchQuery, getQueryRecordVisitor(searchDefinition, visitor));
	}

	// Reuses the view's query from its FROM clause on, ordering by modification stamp first
	private SalesforceSoqlQuery createSoqlQueryFromServerQueryString(String serverDefinedQueryString,
			SalesforceSoqlQuery soqlQueryFromSearchDefinition) {
		// Everything from the first occurrence of FROM onward is kept; a query string without FROM
		// makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		String extractedQuery = serverDefinedQueryString.substring(serverDefinedQueryString.indexOf("FROM"));
		if (extractedQuery.contains("ORDER BY")) {
			// For example "ORDER BY Name" becomes "ORDER BY SystemModstamp DESC, Name", so the
			// view's own ordering only breaks ties.
			extractedQuery = extractedQuery.replace("ORDER BY",
					MessageFormat.format("ORDER BY {0} DESC, ", "SystemModstamp"));
		} else {
			soqlQueryFromSearchDefinition.orderByDesc("SystemModstamp");
		}
		return soqlQueryFromSearchDefinition.basedOnQueryWithoutSelectClause(extractedQuery);
	}
}
