/*
 * Declares the two search types that Clarizen supports, collection and formatted id, and lists
 * them for the search framework.
 */
package com.selvovo.connector.clarizen.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class ClarizenSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * The binder uses these constants to link each search definition and operation to its type.
	 */
	public static final SearchType COLLECTION = SearchType.create("artifactType", "Artifact Type",
			"Searches by artifact type", StandardSearchType.COLLECTION);
	public static final SearchType FORMATTED_ID = SearchType.create("formattedId", "Search by their ID",
			"Searches artifacts by their ID", StandardSearchType.FORMATTED_ID);

	/**
	 * @see com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation#listSearchTypes()
	 */
	@Override
	protected List<SearchType> listSearchTypes() {
		// Collection comes first, then formatted id.
		return ImmutableList.of(COLLECTION, FORMATTED_ID);
	}

}
