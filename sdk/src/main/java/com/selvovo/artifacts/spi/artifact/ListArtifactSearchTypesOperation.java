package com.selvovo.artifacts.spi.artifact;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.Operation;

import java.util.List;

/**
 * Lists the search types the connector offers; each is bound to a search definition and a search operation by a
 * {@link SearchArtifactOperationBinderOperation}.
 */
public abstract class ListArtifactSearchTypesOperation implements Operation {

	protected abstract List<SearchType> listSearchTypes();

	/**
	 * Called by the runtime: the search types, as an immutable list.
	 */
	public List<SearchType> execute() {
		// ImmutableList.copyOf fails with a NullPointerException on a null list or a null element,
		// so a connector must answer neither.
		return ImmutableList.copyOf(listSearchTypes());
	}
}
