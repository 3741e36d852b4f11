/*
 * Lists the searches the connector offers: four fixed types declared here, followed by one fully
 * qualified search per type level. The injected artifact service and repository state must be set
 * before listSearchTypes runs, because the per-level list is rebuilt from them on every call.
 */
package com.selvovo.connector.planview.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PlanviewListSearchTypesOperation extends ListArtifactSearchTypesOperation {
	@Inject
	private ArtifactService artifactService;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	/**
	 * The collection and formatted-ID types also carry a standard search type; the project and
	 * recent types do not.
	 */
	@SuppressWarnings("deprecation")
	public static final SearchType SEARCH_TYPE_COLLECTION = SearchType.create("type-search",
			"Type-specific search", "Searches for all artifacts of the specified type",
			StandardSearchType.COLLECTION);

	@SuppressWarnings("deprecation")
	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search",
			"Project-specific search", "Searches for artifacts in a project");

	@SuppressWarnings("deprecation")
	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id",
			"Formatted ID", "Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

	@SuppressWarnings("deprecation")
	public static final SearchType SEARCH_TYPE_RECENTLY_MODIFIED = SearchType.create("recent",
			"Recently modified", "Searches for artifacts that have been modified within a specified time span");

	@Override
	protected List<SearchType> listSearchTypes() {
		// The fixed types keep this order, and the per-level searches follow them.
		List<SearchType> searchTypes = new ArrayList<SearchType>();
		searchTypes.add(SEARCH_TYPE_COLLECTION);
		searchTypes.add(SEARCH_TYPE_PROJECT);
		searchTypes.add(SEARCH_TYPE_FORMATTED_ID);
		searchTypes.add(SEARCH_TYPE_RECENTLY_MODIFIED);
		searchTypes.addAll(PlanviewFullyQualifiedSearchDefinitionOperation.listSearchTypes(artifactService,
				repositoryStateProvider));
		return ImmutableList.copyOf(searchTypes);
	}

}
