/*
 * Lists every task of the selected project with no filter, newest first. The OData $orderby sorts
 * by Modified descending and breaks ties by Created descending, with %20 as the encoded space.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.types.ValueWithLabel;

class ProjectServerSearchByProjectOperation extends ProjectServerSearchArtifactOperation {

	@Blocking
	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ProjectServerSearchByProjectDefinition.PROJECT);

		executeSearch("&$orderby=Modified%20desc,Created%20desc", project, visitor);
	}
}
