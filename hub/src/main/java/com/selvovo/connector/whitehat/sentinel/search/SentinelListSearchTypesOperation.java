package com.selvovo.connector.whitehat.sentinel.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * Only collection search is offered.
 */
public class SentinelListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * The binder and the listing share this one instance, so the definition and the search are
	 * bound under the same type.
	 */
	public static final SearchType COLLECTION_SEARCH = SearchType.create("collection", "Collection Search",
			"Retrieves all artifacts of a specific type", StandardSearchType.COLLECTION);

	@Override
	protected List<SearchType> listSearchTypes() {
		// This type is the only search offered.
		return ImmutableList.of(COLLECTION_SEARCH);
	}
}
