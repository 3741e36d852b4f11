/*
 * Lists every object of the requested type with the search fields selected, newest SystemModstamp
 * first, and passes each page of records to the visitor.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;

public class SalesforceSearchByObjectType extends SalesforceSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		SalesforceSoqlQuery query = newSoqlQuerySelectingSearchFields(searchDefinition)
				.from(getArtifactType(searchDefinition).getId()).orderByDesc("SystemModstamp");
		queryPaged(query, getQueryRecordVisitor(searchDefinition, visitor));
	}

}
