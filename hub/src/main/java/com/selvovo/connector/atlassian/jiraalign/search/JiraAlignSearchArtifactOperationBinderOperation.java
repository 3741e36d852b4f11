/*
 * Registers the Jira Align searches with the binder, pairing a search definition class with the
 * operation that runs it under a shared key from JiraAlignListSearchTypesOperation. The binder
 * looks up the definition and the operation by that key, so each pair must use the same constant.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class JiraAlignSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Collection search keyed by artifact type.
		binder.bindSearchDefinition(JiraAlignCollectionSearchDefinition.class, JiraAlignListSearchTypesOperation.ARTIFACT_TYPE);
		binder.bindSearch(JiraAlignCollectionSearchOperation.class, JiraAlignListSearchTypesOperation.ARTIFACT_TYPE);
		
		// Lookup by formatted ID uses its own definition and operation.
		binder.bindSearchDefinition(JiraAlignFormattedIdSearchDefinition.class, JiraAlignListSearchTypesOperation.FORMATTED_ID);
		binder.bindSearch(JiraAlignFormattedIdSearchOperation.class, JiraAlignListSearchTypesOperation.FORMATTED_ID);
		
		binder.bindSearchDefinition(JiraAlignProgramSearchDefinition.class, JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_SMALL_SET_OPTIMIZED);
		binder.bindSearch(JiraAlignSmallSetOptimizedProgramSearchOperation.class, JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_SMALL_SET_OPTIMIZED);
		
		// Both program search keys reuse JiraAlignProgramSearchDefinition, so callers see the same
		// inputs, and only the bound operation decides between the small-set and large-set
		// strategies.
		binder.bindSearchDefinition(JiraAlignProgramSearchDefinition.class, JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_LARGE_SET_OPTIMIZED);
		binder.bindSearch(JiraAlignLargeSetOptimizedProgramSearchOperation.class, JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_LARGE_SET_OPTIMIZED);
	}
}
