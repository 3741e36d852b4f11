/*
 * Builds a filter on the chosen type's label alone and runs it through performFilterSearch, so
 * every artifact of that type in the project is reported.
 */
package com.selvovo.connector.blueprint.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Visit all the artifacts in a project.
 */
@SuppressWarnings("restriction")
public class BlueprintProjectSearchArtifactOperation extends BlueprintFilterSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		// Only the type is set, so build() cannot fail here.
		String filter = new BlueprintFilterBuilder().artifactTypeEquals(type.getLabel()).build();

		performFilterSearch(searchDefinition, visitor, filter);
	}
}
