/*
 * Runs the list search with the user's query text as the item filter, and has no unfiltered
 * fallback.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Searches a list using the query string of the search definition as the filter.
 */
public class SharePointQuerySearchOperation extends SharePointListSearchOperation {

	@Override
	protected String getFilter(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(SharePointDefineQuerySearchOperation.QUERY);
	}

	@Override
	protected void filterSearch(SearchDefinition searchDefinition, ValueWithLabel spList, SearchResultVisitor visitor) {
		// The base list search calls this when the filtered request raises
		// ApiLimitExceededException; unlike the collection search, no items are filtered locally,
		// so the whole search fails with this message.
		throw new ConnectorException(
				"The query contains more items than allowed in the list view threshold. Indexing columns which are included in the query may resolve this issue.");
	}
}
