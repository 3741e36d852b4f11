package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.SearchDefinition;

/**
 * Passes the user's query string through unchanged, so it must already be valid Remedy
 * qualification syntax.
 */
public class RemedyNaturalLanguageSearchOperation extends AbstractRemedySearchOperation {

	@Override
	protected String qualification(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(RemedySearchFields.QUERY_STRING);
	}

}
