/*
 * Spring component that specializes the filtered entity-to-map transformation for TestParameter
 * values, passing the artifact model service and a TestParameter value type to the superclass.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.selvovo.artifacts.types.testmanagement.TestParameter;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.FilteredEntityToMapTransformation;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class TestParameterToMapTransformation extends FilteredEntityToMapTransformation<TestParameter> {

	@Inject
	TestParameterToMapTransformation(ArtifactModelService optionsProvider,
			Provider<ScriptValueTransformationRegistryProvider> registryProvider) {
		// The lambda calls registryProvider.get() only when the registry is requested, so the
		// registry provider is resolved lazily rather than during construction.
		super(optionsProvider, ValueType.create(TestParameter.class),
				(Provider) () -> registryProvider.get().getToMapRegistry());
	}

}
