/*
 * Adapts the scripted builder factory to the generic value transformation builder factory, passing
 * "script" and ScriptedValueTransformationConfiguration to the base class. Each create call reads
 * the source and target types from the configuration and hands them to the scripted factory.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationBuilderFactory;
import com.selvovo.internal.hub.scripting.js.transform.ScriptedValueTransformationBuilderFactory;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ScriptedValueTransformationBuilderFactoryAdapter extends
		ValueTransformationBuilderFactory<ScriptedValueTransformationConfiguration> {

	/**
	 * A Provider, so the scripted factory is obtained on each create call rather than once at
	 * construction.
	 */
	private final Provider<ScriptedValueTransformationBuilderFactory> scriptedBuilderFactory;

	@Inject
	ScriptedValueTransformationBuilderFactoryAdapter(
			Provider<ScriptedValueTransformationBuilderFactory> scriptedBuilderFactory) {
		super("script", ScriptedValueTransformationConfiguration.class);
		this.scriptedBuilderFactory = checkNotNull(scriptedBuilderFactory);
	}

	@Override
	public ValueTransformationBuilder<ScriptedValueTransformationConfiguration, ?, ?> create(
			ScriptedValueTransformationConfiguration configuration) {
		checkNotNull(configuration, "Must provide configuration");
		return scriptedBuilderFactory.get().create(configuration.getSourceType(), configuration.getTargetType());
	}

}
