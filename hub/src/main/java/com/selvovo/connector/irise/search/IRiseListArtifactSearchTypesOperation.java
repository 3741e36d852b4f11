/*
 * Reports the search types this connector offers by returning the fixed list from
 * IRiseSearchTypes, which holds only the By Project search.
 */
package com.selvovo.connector.irise.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class IRiseListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	@Override
	@Blocking
	protected List<SearchType> listSearchTypes() {
		return IRiseSearchTypes.all();
	}

}
