/*
 * Looks up the tasks in one project whose outline position equals the given formatted ID.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.types.ValueWithLabel;

class ProjectServerSearchByFormattedIdOperation extends ProjectServerSearchArtifactOperation {

	/**
	 * Accepts dot-separated digit groups such as 1, 1.2 or 10.3.4. Empty strings, letters, quotes
	 * and leading or trailing dots fail.
	 */
	static boolean hasValidIdFormat(String formattedId) {
		return formattedId.matches("[0-9]+(\\.[0-9]+)*");
	}

	@Blocking
	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ProjectServerSearchByFormattedIdDefinition.PROJECT);
		String formattedId = searchDefinition.getAttributeChecked(ProjectServerSearchByFormattedIdDefinition.FORMATTED_ID);
		// An ID that fails the check sends no request and reports no results, rather than raising
		// an error.
		if (hasValidIdFormat(formattedId)) {
			executeSearch("&$filter=OutlinePosition%20eq%20'" + formattedId + "'", project, visitor);
		}
	}

}
