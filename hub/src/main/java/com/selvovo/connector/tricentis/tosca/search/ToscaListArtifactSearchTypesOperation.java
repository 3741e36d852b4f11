/*
 * Offers the four Tosca search types in a fixed, immutable order: by container, by virtual folder,
 * by type, and by unique id.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class ToscaListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	@Override
	@Blocking
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(ToscaSearchTypes.BY_CONTAINER, ToscaSearchTypes.BY_VIRTUAL_FOLDER,
				ToscaSearchTypes.BY_TYPE, ToscaSearchTypes.BY_ID);
	}

}
