/*
 * Collects a script configuration and turns it into a ScriptedValueTransformation bound to the
 * executor this builder was created with. configure() rejects a configuration whose types differ
 * from the builder's. create() refuses a missing configuration, and validate() reports that same
 * absence as an error instead of throwing.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class ScriptedValueTransformationBuilder<S, T> extends
		ValueTransformationBuilder<ScriptedValueTransformationConfiguration, S, T> {

	private final ValueTransformationScriptExecutor scriptExecutor;

	ScriptedValueTransformationBuilder(ValueTransformationScriptExecutor scriptExecutor, ValueType<S> sourceType,
			ValueType<T> targetType) {
		super(ScriptedValueTransformationConfiguration.class, ScriptedValueTransformation.ID,
				ScriptedValueTransformation.LABEL, sourceType, targetType);
		this.scriptExecutor = checkNotNull(scriptExecutor);

	}

	@Override
	protected ValueTransformation<S, T> create(@Nullable ScriptedValueTransformationConfiguration config) {
		// A null configuration fails here with a NullPointerException carrying this message;
		// validate() lets callers find the problem before building.
		ScriptedValueTransformationConfiguration configuration = checkNotNull(config, "Must provide a configuration");
		return new ScriptedValueTransformation<S, T>(scriptExecutor, configuration, getSourceType(), getTargetType());
	}

	@Override
	public ValueTransformationBuilder<ScriptedValueTransformationConfiguration, S, T> configure(
			@Nullable ScriptedValueTransformationConfiguration configuration) {

		// Null skips the type checks, so a configuration can be cleared; only a present
		// configuration must match the builder's source and target types.
		if (configuration != null) {
			checkArgument(getSourceType().equals(configuration.getSourceType()));
			checkArgument(getTargetType().equals(configuration.getTargetType()));
		}

		return super.configure(configuration);
	}

	protected ValueTransformationBuilder<ScriptedValueTransformationConfiguration, S, T> newUnconfiguredBuilder() {
		// Shares the same executor and types but carries no configuration.
		return new ScriptedValueTransformationBuilder<S, T>(scriptExecutor, getSourceType(), getTargetType());
	}

	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		ScriptedValueTransformationConfiguration configuration = getConfiguration();
		if (configuration == null) {
			// The returned status holds an error only when the configuration is missing; otherwise
			// it is empty.
			status.addError("A configuration must be provided");
		}
		return status;
	}

}
