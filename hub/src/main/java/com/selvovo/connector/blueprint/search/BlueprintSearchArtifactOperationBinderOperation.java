/*
 * Registers each search type with two classes: the one that declares its input fields and the one
 * that runs it.
 */
package com.selvovo.connector.blueprint.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.blueprint.BlueprintConstants;

public class BlueprintSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Project search: project and type inputs, run as a type filter.
		binder.bindSearchDefinition(BlueprintDefineProjectSearchOperation.class, BlueprintConstants.SEARCH_TYPE_PROJECT);
		binder.bindSearch(BlueprintProjectSearchArtifactOperation.class, BlueprintConstants.SEARCH_TYPE_PROJECT);

		// Formatted-ID search: project, ID and type inputs, run as a single-artifact lookup.
		binder.bindSearchDefinition(BlueprintDefineFormattedIdSearchOperation.class, BlueprintConstants.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(BlueprintFormattedIdSearchArtifactOperation.class, BlueprintConstants.SEARCH_TYPE_FORMATTED_ID);

		// Recently-modified search: adds the required since input and runs a type-plus-date
		// filter.
		binder.bindSearchDefinition(BlueprintDefineRecentlyModifiedSearchOperation.class, BlueprintConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
		binder.bindSearch(BlueprintRecentlyModifiedSearchOperation.class, BlueprintConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
	}

}
