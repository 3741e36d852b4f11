/*
 * Advertises a single search type, a collection search over all rows of a table. Its constant is
 * shared with the binder that links it to the collection definition and operation.
 */
package com.selvovo.internal.connector.tasktop.sql.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * A {@link ListArtifactSearchTypesOperation} implementation for the sql database collection schema.
 */
public class SqlListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	public static final SearchType SEARCH_TYPE_COLLECTION = SearchType.create("collection", "Collection Search",
			"Searches for all artifacts in a table.", StandardSearchType.COLLECTION);

	@Override
	@Blocking
	protected List<SearchType> listSearchTypes() {
		// An immutable single-element list, so callers cannot add further types to it.
		return ImmutableList.of(SEARCH_TYPE_COLLECTION);
	}

}
