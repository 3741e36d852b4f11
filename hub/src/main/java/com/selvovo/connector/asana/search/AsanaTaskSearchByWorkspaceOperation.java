/*
 * Runs a task search for the workspace chosen in the search definition. The injected REST client
 * fetches pages from the strategy's first path onward and unwraps each page's task list, and each
 * task is converted by toBuilder and passed to the visitor.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaData;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;

import javax.inject.Inject;

public class AsanaTaskSearchByWorkspaceOperation extends AsanaSearchArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {

		// The workspace attribute's id is the gid that goes into every request path.
		String workspaceGid = searchDefinition.getAttributeChecked(AsanaFieldTemplates.WORKSPACE).getId();

		AsanaSearchTasksPaginationStrategy paginationStrategy = new AsanaSearchTasksPaginationStrategy(workspaceGid);

		restClient.doGetPaged(paginationStrategy.getFirstPagePath(), AsanaData.AsanaDataTasks.class, paginationStrategy,
				AsanaData::getData)
				.forEach(task -> visitor.accept(toBuilder(task)));

	}

}
