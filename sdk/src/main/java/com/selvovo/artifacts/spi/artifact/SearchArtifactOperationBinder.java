package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;

/**
 * Receives, from a {@link SearchArtifactOperationBinderOperation}, the operations that define and run each search
 * type; implemented by the runtime.
 */
public interface SearchArtifactOperationBinder {

	/**
	 * Binds, per search type, the operation defining its search definition. The two query language
	 * bindings below take no search type.
	 */
	void bindSearchDefinition(Class<? extends DefineSearchDefinitionOperation> operation, SearchType searchType);

	void bindSearch(Class<? extends SearchArtifactOperation> operation, SearchType searchType);

	/**
	 * For search types whose hits come back as whole artifacts rather than through bindSearch.
	 */
	void bindFullArtifactSearch(Class<? extends SearchFullArtifactOperation> operation, SearchType searchType);

	void bindQueryLanguageSearchDefinition(Class<? extends DefineQueryLanguageSearchDefinitionOperation> operation);

	void bindArtifactQueryLanguageSearch(Class<? extends QueryLanguageArtifactSearchOperation> operation);
}
