/*
 * Wires the all-commits search type to its search operation and to its branch-based definition, so
 * that choosing this type uses both.
 */
package com.selvovo.connector.git.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class GitSearchOperationBinder extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearch(GitSearchByBranchOperation.class, GitListSearchesTypes.REPOSITORY);
		binder.bindSearchDefinition(GitCommitSearchDefinition.class, GitListSearchesTypes.REPOSITORY);

	}

}
