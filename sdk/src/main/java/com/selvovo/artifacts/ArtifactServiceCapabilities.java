package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;

/**
 * What an artifact service can do for artifacts of one schema scope.
 */
public interface ArtifactServiceCapabilities {

	boolean supportsArtifactSchema();

	boolean supportsCreateArtifact();

	boolean supportsUpdateArtifact();

	boolean supportsCreateAttachment();

	boolean supportsRetrieveAttachment();

	boolean supportsCreateTestSteps();

	boolean supportsTransitions();

	boolean supportsArtifactWorkflowRetrieval();

	boolean supportsWorklogSchema();

	boolean supportsQueryLanguageSearch();

	boolean supportsSortedCollectionSearch();

	/**
	 * Asked per search type, because one service may order the results of its search types
	 * differently.
	 */
	boolean supportsSearchResultsInModificationOrder(SearchType searchType);

	/**
	 * Whether a change of the field's value changes the artifact's revision, so that it can be detected.
	 */
	boolean supportsChangeDetection(Field<?> field);
}
