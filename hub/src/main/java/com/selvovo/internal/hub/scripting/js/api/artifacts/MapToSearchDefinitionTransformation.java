/*
 * A map-to-entity transformation whose result is a SearchDefinition. Each run starts from a copy
 * of the template definition given to the constructor, so changes made during the transformation
 * go to the copy rather than to the template object. The finished entity is a further copy of that
 * working copy.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.transform.MapToEntityTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

public class MapToSearchDefinitionTransformation extends MapToEntityTransformation<SearchDefinition, SearchDefinition> {

	private final OptionsProvider optionsProvider;
	private final SearchDefinition searchDefinition;
	private final ValueTransformationRegistry transformationRegistry;

	public MapToSearchDefinitionTransformation(OptionsProvider optionsProvider, SearchDefinition searchDefinition,
			ValueTransformationRegistry transformationRegistry) {
		// The transformation's ID, display name and result value type.
		super("map-to-search-definition", "Map To Search Definition", ValueType.create(SearchDefinition.class));
		this.optionsProvider = Preconditions.checkNotNull(optionsProvider);
		this.searchDefinition = Preconditions.checkNotNull(searchDefinition);
		this.transformationRegistry = Preconditions.checkNotNull(transformationRegistry);
	}

	@Override
	protected SearchDefinition createEntity(SearchDefinition workingCopy) {
		return workingCopy.copy();
	}

	@Override
	protected SearchDefinition createWorkingCopy(ValueTransformationContext context) {
		return searchDefinition.copy();
	}

	/**
	 * The same registry and, below, the same options provider serve every context; the context
	 * argument is ignored.
	 */
	protected ValueTransformationRegistry valueTransformationRegistry() {
		return transformationRegistry;
	}

	protected OptionsProvider optionsProvider(ValueTransformationContext context) {
		return optionsProvider;
	}
}
