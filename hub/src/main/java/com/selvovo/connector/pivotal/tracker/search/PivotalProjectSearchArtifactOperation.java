/*
 * Handles a project search by reading the project and type attributes from the search definition.
 * It passes them, with a fixed project URL template, to the inherited doProjectBasedSearch, which
 * reports results to the visitor.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PivotalProjectSearchArtifactOperation extends PivotalAbstractSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		// The placeholders are not filled in here; the template goes to doProjectBasedSearch
		// unchanged, along with the project and type values.
		String url = "/projects/{#$project}/{#type}?fields={#partialArtifactFields}";

		doProjectBasedSearch(visitor, project, type, url);
	}

}
