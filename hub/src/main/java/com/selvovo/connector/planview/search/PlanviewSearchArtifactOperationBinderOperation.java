/*
 * Registers the Planview search operations with the binder. For each of the four fixed search
 * types, it binds a type-specific definition operation plus both the general search and the
 * standard-activity search. It then binds the dynamic search types, and last the query-language
 * definition and search. Definitions and searches are paired only through the search type passed
 * to each call.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

import java.util.List;

import javax.inject.Inject;

public class PlanviewSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {
	@Inject
	private ArtifactService service;

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(PlanviewDefineTypeSearchOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
		binder.bindSearch(PlanviewSearchArtifactOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
		// Two searches share each type; the conditional predicate on
		// PlanviewSearchArtifactOperation keeps it to artifacts that are not standard activities.
		binder.bindSearch(PlanviewSearchStandardActivityOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_COLLECTION);

		binder.bindSearchDefinition(PlanviewDefineProjectSearchOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(PlanviewSearchArtifactOperation.class, PlanviewListSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(PlanviewSearchStandardActivityOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_PROJECT);

		binder.bindSearchDefinition(PlanviewDefineFormattedIdSearchOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(PlanviewSearchArtifactOperation.class, PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(PlanviewSearchStandardActivityOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);

		binder.bindSearchDefinition(PlanviewDefineRecentlyModifiedSearchOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_RECENTLY_MODIFIED);
		binder.bindSearch(PlanviewSearchArtifactOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_RECENTLY_MODIFIED);
		binder.bindSearch(PlanviewSearchStandardActivityOperation.class,
				PlanviewListSearchTypesOperation.SEARCH_TYPE_RECENTLY_MODIFIED);
		// Dynamic types are read from the artifact service each time bind runs, so only the types
		// listed at that moment are bound.
		bindDynamicSearchTypes(binder);
		binder.bindQueryLanguageSearchDefinition(PlanviewQueryLanguageSearchDefinition.class);
		binder.bindArtifactQueryLanguageSearch(PlanviewQueryLanguageSearchOperation.class);
	}

	private void bindDynamicSearchTypes(SearchArtifactOperationBinder binder) {
		List<SearchType> searchTypes = service.listSearchTypes();
		for (SearchType searchType : searchTypes) {
			// Only types the fully qualified definition operation accepts are bound; each gets
			// that definition plus the same two searches as the fixed types.
			if (PlanviewFullyQualifiedSearchDefinitionOperation.handlesSearchType(searchType)) {
				binder.bindSearchDefinition(PlanviewFullyQualifiedSearchDefinitionOperation.class, searchType);
				binder.bindSearch(PlanviewSearchArtifactOperation.class, searchType);
				binder.bindSearch(PlanviewSearchStandardActivityOperation.class, searchType);
			}
		}

	}
}
