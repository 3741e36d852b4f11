/*
 * Validates a script model in two stages: the model's own validation, then, only if that reports
 * no error, building the script through the factory matching the model's type, resolving it
 * against an empty binding context and merging the syntax validator's result. An
 * InvalidScriptException from these steps becomes an error in the same status.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.Script;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptFactory;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ValidScriptModelConfigurationInvariant extends ConfigurationInvariant<ScriptModel> {

	/**
	 * Read through the Provider on each validation, so the factory set is taken at call time.
	 */
	private final Provider<Set<ScriptFactory>> scriptFactories;
	private final ScriptSyntaxValidator syntaxValidator;

	@Inject
	ValidScriptModelConfigurationInvariant(Provider<Set<ScriptFactory>> definitions, ScriptSyntaxValidator syntaxValidator) {
		this.scriptFactories = checkNotNull(definitions);
		this.syntaxValidator = checkNotNull(syntaxValidator);
	}

	@Override
	public ValidationStatus validate(final ScriptModel model) {
		ValidationStatus status = model.validate();
		if (!status.isError()) {
			checkScriptContent(status, model);
		}
		return status;
	}

	private void checkScriptContent(ValidationStatus status, ScriptModel model) {
		try {
			Script script = createScript(model);
			script.resolve(new ScriptBindingContext());
			status.merge(syntaxValidator.validate(script));
		} catch (InvalidScriptException e) {
			status.addError(e.getMessage(), e);
		}
	}

	private Script createScript(ScriptModel model) {
		ScriptType scriptType = checkNotNull(model.getType());

		// Uses the first factory whose type equals the model's; with no match it throws
		// UnsupportedOperationException, which checkScriptContent does not catch.
		return scriptFactories.get().stream().filter(f -> f.getScriptType().equals(scriptType)).findFirst()
				.map(f -> f.create(model)).orElseThrow(() -> new UnsupportedOperationException());
	}
}
