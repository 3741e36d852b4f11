/*
 * Spring component that keeps the injected script executor and hands out a fresh
 * ScriptedValueTransformationBuilder for each requested pair of source and target types. Types are
 * not checked here; the builder's configure() compares them with the configuration.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptedValueTransformationBuilderFactory {

	private final ValueTransformationScriptExecutor scriptExecutor;

	@Inject
	public ScriptedValueTransformationBuilderFactory(ValueTransformationScriptExecutor scriptExecutor) {
		this.scriptExecutor = checkNotNull(scriptExecutor);
	}

	public <S, T> ScriptedValueTransformationBuilder<S, T> create(ValueType<S> sourceType, ValueType<T> targetType) {
		return new ScriptedValueTransformationBuilder<S, T>(scriptExecutor, sourceType, targetType);
	}
}
