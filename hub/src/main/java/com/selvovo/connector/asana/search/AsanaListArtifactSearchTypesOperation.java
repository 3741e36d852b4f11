/*
 * Publishes the two artifact search types this connector offers: one by workspace and type, and
 * one by formatted ID. The binder operation pairs each constant with its operation and its
 * definition.
 */
package com.selvovo.connector.asana.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class AsanaListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	// @formatter:off
	static final SearchType BY_WORKSPACE_AND_TYPE = SearchType.create(
			"collection",
			"By workspace and type",
			"Searches for artifacts of the given type in the given workspace.",
			StandardSearchType.COLLECTION);
	// @formatter:on

	static final SearchType BY_FORMATTED_ID = SearchType.create("byFormattedId", "By Formatted ID",
			"Searches for a task based on the formatted ID.", StandardSearchType.FORMATTED_ID);

	/**
	 * Returns both types in a fixed order as an immutable list, so callers cannot add to it.
	 */
	@Override
	@Blocking
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(BY_WORKSPACE_AND_TYPE, BY_FORMATTED_ID);
	}
}
