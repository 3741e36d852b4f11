/*
 * Uses the user's query string directly as the Remedy qualification, with no quoting or encoding
 * added here.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.bmc.remedy.search.RemedySearchFields;

public class RemedyRestNaturalLanguageSearchOperation extends AbstractRemedyRestSearchOperation {

	@Override
	protected String qualification(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(RemedySearchFields.QUERY_STRING);
	}

}
