/*
 * Wraps a script-backed value transformation. It holds a script executor and a configuration whose
 * source and target types must match its own, and it hands every transform call to that executor.
 * Instances come from ScriptedValueTransformationBuilder. copy() goes back through a new builder,
 * so the copy passes the same checks.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class ScriptedValueTransformation<S, T> extends AbstractValueTransformation<S, T> {
	public static final String ID = "script";
	static final String LABEL = "Script";
	private final ValueTransformationScriptExecutor scriptExecutor;
	private final ScriptedValueTransformationConfiguration configuration;

	ScriptedValueTransformation(ValueTransformationScriptExecutor scriptExecutor,
			ScriptedValueTransformationConfiguration configuration, ValueType<S> sourceType,
			ValueType<T> targetType) {
		super(ID, LABEL, sourceType, targetType);
		this.scriptExecutor = checkNotNull(scriptExecutor);
		this.configuration = checkNotNull(configuration);

		// Both checks throw IllegalArgumentException on a mismatch, so a configuration written for
		// other types can never be paired with this transformation.
		checkArgument(getSourceType().equals(configuration.getSourceType()));
		checkArgument(getTargetType().equals(configuration.getTargetType()));
	}

	@Override
	@Nullable
	public T transform(ValueTransformationContext context, @Nullable S value) throws ValidationException {
		// A null value is passed on unchanged, and the executor alone decides the result.
		return scriptExecutor.execute(getConfiguration(), context, value);
	}

	@Override
	public ValueTransformationBuilder<ScriptedValueTransformationConfiguration, S, T> copy() {
		return new ScriptedValueTransformationBuilder<S, T>(scriptExecutor, getSourceType(), getTargetType())
				.configure(configuration);
	}

	ScriptedValueTransformationConfiguration getConfiguration() {
		return configuration;
	}

}
