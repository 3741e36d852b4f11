/*
 * Converts a SearchDefinition into a map for scripts by reusing FilteredEntityToMapTransformation
 * with the SearchDefinition value type.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.FilteredEntityToMapTransformation;

public class SearchDefinitionToMapTransformation extends FilteredEntityToMapTransformation<SearchDefinition> {

	/**
	 * ScriptArtifactService passes the artifact service as the options provider.
	 */
	public SearchDefinitionToMapTransformation(OptionsProvider optionsProvider, ValueTransformationRegistry registry) {
		super(optionsProvider, ValueType.create(SearchDefinition.class), registry);
	}
}
