/*
 * Reports the three search types this connector offers, as an immutable list in the order filter,
 * project search, formatted ID.
 */
package com.selvovo.connector.jama.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class JamaRestListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(JamaSearchTypes.SEARCH_TYPE_FILTER, JamaSearchTypes.SEARCH_TYPE_PROJECT,
				JamaSearchTypes.SEARCH_TYPE_FORMATTED_ID);
	}

}
