/*
 * Fills in a script model's declared input and output value types. For VALUE_TRANSFORMATION
 * scripts it builds the script through ValueTransformationScriptFactory, resolves it against an
 * empty ScriptBindingContext and reads its declared input and output types. Every other script
 * type gets both types set to null. Results are built from scriptModel.copy(), and a script that
 * fails to resolve surfaces as a ValidationException.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.spi.ScriptModelTypePopulator;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.transform.ValueTransformationScript;
import com.selvovo.internal.hub.scripting.js.transform.ValueTransformationScriptFactory;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

@Component
class DefaultScriptModelTypePopulator implements ScriptModelTypePopulator {

	private final ValueTransformationScriptFactory valueTransformationScriptFactory;

	@Inject
	DefaultScriptModelTypePopulator(ValueTransformationScriptFactory valueTransformationScriptFactory) {
		this.valueTransformationScriptFactory = checkNotNull(valueTransformationScriptFactory);
	}

	@Override
	public ScriptModel setInputOutputTypes(@NonNull ScriptModel scriptModel) throws ValidationException {
		checkNotNull(scriptModel, "Must provide a scriptModel");

		// A model whose type is null fails here with a NullPointerException before any branch
		// runs.
		switch (checkNotNull(scriptModel.getType())) {
		case VALUE_TRANSFORMATION:
			return populateValueTransformationInputOutputTypes(scriptModel);
		default:
			return clearInputOutputTypes(scriptModel);
		}
	}

	private ScriptModel populateValueTransformationInputOutputTypes(ScriptModel scriptModel) {
		final ValueTransformationScript script = valueTransformationScriptFactory.create(scriptModel);

		try {
			script.resolve(new ScriptBindingContext());
		} catch (InvalidScriptException e) {
			// The InvalidScriptException is rewrapped so callers see a validation error that
			// carries the original message and cause.
			throw createValidationException(e);
		}

		final ValueType<?> inputType = toType(script.getDeclaredInputTypes());
		final ValueType<?> outputType = toType(script.getDeclaredOutputTypes());

		return scriptModel.copy() //
				.inputType(inputType) //
				.outputType(outputType) //
				.create();
	}

	/**
	 * A single declared type is used as is; any other count, including zero, becomes a tuple type,
	 * so a script declaring two types yields a two-element tuple.
	 */
	private ValueType<?> toType(List<ValueType<?>> types) {
		if (types.size() == 1) {
			return types.get(0);
		}
		return ValueType.createTupleType(types);
	}

	private ScriptModel clearInputOutputTypes(ScriptModel scriptModel) {
		return scriptModel.copy() //
				.inputType(null) //
				.outputType(null) //
				.create();
	}

	private ValidationException createValidationException(InvalidScriptException e) {
		return ValidationStatus.builder().add(e.getMessage(), e).toException();
	}
}
