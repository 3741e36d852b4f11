/*
 * Declares the five search types the Salesforce connector offers and returns them in a fixed order
 * as the list the artifact framework reads. Each constant pairs an identifier, a display label and
 * a description. SalesforceSearchArtifactOperationBinder links each constant to a definition class
 * and to the class that runs the search.
 */
package com.selvovo.connector.salesforce.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class SalesforceListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	public static final SearchType COLLECTION = SearchType.create("collection", "Collection",
			"Searches for all artifacts of a given type.", StandardSearchType.COLLECTION);

	public static final SearchType FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID/Object Name",
			"Searches for an artifact by its Formatted ID (Object Name).", StandardSearchType.FORMATTED_ID);

	/**
	 * Recently modified, view based and ID searches are created without a StandardSearchType
	 * argument, unlike collection and formatted ID.
	 */
	public static final SearchType RECENTLY_MODIFIED = SearchType.create("recently-modified", "Recently Modified",
			"Searches for artifacts that were recently modified.");

	public static final SearchType VIEW_BASED = SearchType.create("view-based", "View Based",
			"Searches for all artifacts that will be matched by a user-defined view.");

	public static final SearchType ID = SearchType.create("id", "ID", "Searches for an artifact by its ID.");

	@Override
	protected List<SearchType> listSearchTypes() {
		// ImmutableList keeps this order and rejects null elements, so all five constants must
		// already be initialised, which static initialisation of this class ensures.
		return ImmutableList.of(COLLECTION, FORMATTED_ID, RECENTLY_MODIFIED, VIEW_BASED, ID);
	}
}
