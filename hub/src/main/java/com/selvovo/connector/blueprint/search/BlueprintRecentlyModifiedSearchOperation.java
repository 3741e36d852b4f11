/*
 * Finds the artifacts of one type in a project whose 'Last Edited On' is after a cutoff date. The
 * cutoff is derived from the chosen "since" option, and the filter is sent through the shared
 * filter search.
 */
package com.selvovo.connector.blueprint.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class BlueprintRecentlyModifiedSearchOperation extends BlueprintFilterSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel since = searchDefinition.getAttributeChecked(BlueprintDefineRecentlyModifiedSearchOperation.SINCE);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		// Both conditions are set, so the filter holds the type clause followed by the date
		// clause.
		String filter = new BlueprintFilterBuilder().artifactTypeEquals(type.getLabel())
				.lastEditedOnGreaterThan(BlueprintListSearchSinceOptionsOperation.getQueryDateVariable(since)).build();

		performFilterSearch(searchDefinition, visitor, filter);
	}
}
