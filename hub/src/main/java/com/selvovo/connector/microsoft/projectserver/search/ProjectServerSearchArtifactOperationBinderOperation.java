/*
 * Registers this connector's searches with the framework. Each search type is bound twice, once to
 * its definition class and once to its operation class, and the shared SearchType constant links
 * the pair. Query-language search gets its own definition and operation, bound without a search
 * type.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class ProjectServerSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(
				ProjectServerSearchByFormattedIdDefinition.class,
				ProjectServerSearchTypes.BY_FORMATTED_ID);

		binder.bindSearch(
				ProjectServerSearchByFormattedIdOperation.class,
				ProjectServerSearchTypes.BY_FORMATTED_ID);

		binder.bindSearchDefinition(
				ProjectServerSearchByProjectDefinition.class,
				ProjectServerSearchTypes.BY_PROJECT);

		binder.bindSearch(ProjectServerSearchByProjectOperation.class, ProjectServerSearchTypes.BY_PROJECT);

		binder.bindQueryLanguageSearchDefinition(ProjectServerQueryLanguageSearchDefinition.class);
		binder.bindArtifactQueryLanguageSearch(ProjectServerQueryLanguageSearchOperation.class);
	}
}
