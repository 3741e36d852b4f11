package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

/**
 * Search types for ServiceNow ServiceDesk.
 */
public class ServiceDeskSearchTypes {

	/**
	 * Filter text comes from the search-filter-key property of the configured filter, with any
	 * ORDERBY clauses stripped before use.
	 */
	public static final SearchType SEARCH_TYPE_BY_FILTER = SearchType.create("by-filter", "By Filter",
			"This will perform a search for items based on the filters that you have configured.");

	public static final SearchType SEARCH_TYPE_BY_TYPE = SearchType.create("by-type", "By Type",
			"This will perform a search for all items of the specified type.", StandardSearchType.COLLECTION);

	/**
	 * Matches the given value against the formatted ID column or against sys_id.
	 */
	public static final SearchType SEARCH_TYPE_BY_FORMATTED_ID = SearchType.create("by-formatted-id",
			"By Formatted ID", "This will perform a search for an item based on the Formatted ID.",
			StandardSearchType.FORMATTED_ID);

	/**
	 * Return true if, and only if, results of a search using the given searchType are returned in modification order.
	 */
	public static boolean supportsSearchResultsInModificationOrder(SearchType searchType) {
		// All three standard types qualify because getQueryString always appends a descending
		// sys_updated_on ordering; a new type added here must also keep that ordering.
		return searchType.equals(SEARCH_TYPE_BY_FILTER) || searchType.equals(SEARCH_TYPE_BY_FORMATTED_ID)
				|| searchType.equals(SEARCH_TYPE_BY_TYPE);
	}

	/**
	 * Prevent object creation.
	 */
	private ServiceDeskSearchTypes() {
	}
}
