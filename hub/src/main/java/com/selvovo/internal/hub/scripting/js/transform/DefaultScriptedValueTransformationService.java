/*
 * Links script models to value transformation builders in both directions. newConfiguredBuilder
 * checks that the script model is a value transformation script with input and output types. It
 * then gets a builder for those types from the factory and configures it with a scripted
 * configuration holding the model, but does not build it. getScriptModel reverses this: it reads
 * the script id from a scripted builder's configuration and retrieves the model through the script
 * model service. The two isScripted methods decide by concrete class alone.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ScriptedValueTransformationService} that simply relies on the
 * {@link ScriptModelService} and {@link ScriptedValueTransformationBuilderFactory}
 *
 */
@Component
class DefaultScriptedValueTransformationService implements ScriptedValueTransformationService {
	private final ScriptModelService scriptModelService;
	private final ScriptedValueTransformationBuilderFactory builderFactory;

	@Inject
	DefaultScriptedValueTransformationService(ScriptModelService scriptModelService,
			ScriptedValueTransformationBuilderFactory builderFactory) {
		// Both collaborators are required; construction fails with NullPointerException if either
		// is missing.
		this.scriptModelService = Preconditions.checkNotNull(scriptModelService);
		this.builderFactory = Preconditions.checkNotNull(builderFactory);
	}

	@Override
	public ValueTransformationBuilder<?, ?, ?> newConfiguredBuilder(ScriptModel scriptModel) {
		Preconditions.checkNotNull(scriptModel, "Must provide a scriptModel");
		// A null model throws NullPointerException. A missing input or output type, or a script
		// type other than VALUE_TRANSFORMATION, throws IllegalArgumentException with the given
		// message.
		Preconditions.checkArgument(scriptModel.getInputType() != null, "ScriptModel must have an inputType");
		Preconditions.checkArgument(scriptModel.getOutputType() != null, "ScriptModel must have an outputType");
		Preconditions.checkArgument(scriptModel.getType() == ScriptType.VALUE_TRANSFORMATION,
				"ScriptModel must be of type %s", ScriptType.VALUE_TRANSFORMATION);
		// These checks cannot fail once the arguments above have passed; they return the types as
		// non-null values.
		ValueType<?> inputType = Preconditions.checkNotNull(scriptModel.getInputType());
		ValueType<?> outputType = Preconditions.checkNotNull(scriptModel.getOutputType());
		// Returns the configured builder without calling create, so the caller decides when to
		// build.
		return builderFactory.create(inputType, outputType)
				.configure(new ScriptedValueTransformationConfiguration(scriptModel));
	}

	@Override
	public ScriptModel getScriptModel(ValueTransformationBuilder<?, ?, ?> builder)
			throws IllegalArgumentException {
		Preconditions.checkNotNull(builder, "Must provide a builder");
		Preconditions.checkArgument(isScripted(builder), "The given builder must be scripted");
		// The isScripted check above ensures the builder cast holds. The configuration cast
		// assumes that scripted builders carry a scripted configuration.
		ScriptedValueTransformationConfiguration configuration = (ScriptedValueTransformationConfiguration) ((ScriptedValueTransformationBuilder) builder)
				.getConfiguration();
		Preconditions.checkArgument(configuration != null, "The given builder must have a configuration");
		// Lookup failures from retrieve, such as an unknown script id, propagate unchanged.
		return scriptModelService.retrieve(Preconditions.checkNotNull(configuration).getScriptId());
	}

	@Override
	public boolean isScripted(ValueTransformationBuilder<?, ?, ?> builder) {
		Preconditions.checkNotNull(builder, "Must provide a builder");
		// Any builder that is not a ScriptedValueTransformationBuilder, including other builder
		// types, returns false.
		return builder instanceof ScriptedValueTransformationBuilder;
	}

	@Override
	public boolean isScripted(ValueTransformation<?, ?> transformation) {
		Preconditions.checkNotNull(transformation, "Must provide a transformation");
		// Decides by class alone; the transformation's id or configuration is not consulted.
		return transformation instanceof ScriptedValueTransformation;
	}

}
