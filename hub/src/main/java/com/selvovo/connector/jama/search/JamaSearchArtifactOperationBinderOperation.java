/*
 * Registers the three Jama search types with the binder: for each one, a definition class
 * supplying its input fields is bound, and then the same REST search operation class is bound to
 * run it.
 */
package com.selvovo.connector.jama.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.jama.search.rest.JamaRestSearchArtifactOperation;

public class JamaSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// filter
		binder.bindSearchDefinition(
				JamaFilterSearchDefinition.class,
				JamaSearchTypes.SEARCH_TYPE_FILTER);
		bindSearchOperations(JamaSearchTypes.SEARCH_TYPE_FILTER,
				binder);

		// project-specific search
		binder.bindSearchDefinition(
				JamaProjectSearchDefinition.class,
				JamaSearchTypes.SEARCH_TYPE_PROJECT);
		bindSearchOperations(JamaSearchTypes.SEARCH_TYPE_PROJECT,
				binder);

		// formatted id search
		binder.bindSearchDefinition(
				JamaFormattedIdSearchDefinition.class,
				JamaSearchTypes.SEARCH_TYPE_FORMATTED_ID);
		bindSearchOperations(JamaSearchTypes.SEARCH_TYPE_FORMATTED_ID,
				binder);
	}

	/**
	 * Every search type is bound to JamaRestSearchArtifactOperation, so that one class must handle
	 * all three types.
	 */
	private void bindSearchOperations(SearchType searchType, SearchArtifactOperationBinder binder) {
		binder.bindSearch(JamaRestSearchArtifactOperation.class, searchType);
	}
}
