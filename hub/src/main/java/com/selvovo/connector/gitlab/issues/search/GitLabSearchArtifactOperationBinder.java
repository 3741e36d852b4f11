/*
 * Registers the connector's two search types with the framework. Each type gets one search
 * definition that supplies its input fields and two search operations, one for issues and one for
 * epics.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.gitlab.issues.search.epics.GitLabEpicFormattedIdSearchOperation;
import com.selvovo.connector.gitlab.issues.search.epics.GitLabEpicProjectSearchOperation;
import com.selvovo.connector.gitlab.issues.search.issues.GitLabIssueFormattedIdSearchOperation;
import com.selvovo.connector.gitlab.issues.search.issues.GitLabIssueProjectSearchOperation;

/**
 * Associate GitLab search definitions and search operations.
 */
public class GitLabSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// The project search takes its type and project fields from GitLabProjectSearchDefinition.
		binder.bindSearchDefinition(GitLabProjectSearchDefinition.class, GitLabSearchTypes.PROJECT);
		binder.bindSearch(GitLabIssueProjectSearchOperation.class, GitLabSearchTypes.PROJECT);
		binder.bindSearch(GitLabEpicProjectSearchOperation.class, GitLabSearchTypes.PROJECT);

		// The formatted-ID search uses the definition with type, project and formatted IID fields.
		binder.bindSearchDefinition(GitLabFormattedIdSearchDefinition.class, GitLabSearchTypes.FORMATTED_IID);
		binder.bindSearch(GitLabIssueFormattedIdSearchOperation.class, GitLabSearchTypes.FORMATTED_IID);
		binder.bindSearch(GitLabEpicFormattedIdSearchOperation.class, GitLabSearchTypes.FORMATTED_IID);
	}
}
