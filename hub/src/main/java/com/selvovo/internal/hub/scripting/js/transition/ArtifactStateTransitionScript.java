/*
 * Wraps a script of type ARTIFACT_STATE_TRANSITION and calls its transitionArtifact function
 * through the base class's invokeSafely. The context and the list of available transitions are
 * each passed in as a JSON string. The script's return value is read back as JSON text into a map.
 * A null return value becomes an empty Optional.
 */
package com.selvovo.internal.hub.scripting.js.transition;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.Script;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.script.ScriptEngine;

import org.eclipse.jdt.annotation.Nullable;

class ArtifactStateTransitionScript extends Script {

	static final String TRANSITION_FUNCTION_NAME = "transitionArtifact";

	@Inject
	ArtifactStateTransitionScript(ScriptExecutorFactory executorFactory, ScriptModel model) {
		super(executorFactory, model, TRANSITION_FUNCTION_NAME);
	}

	Optional<Map<String, Object>> evaluate(Map<String, Object> context, List<Map<String, Object>> availableTransitions) {
		checkNotNull(context);
		// Fails with IllegalStateException when the model holds any other script type.
		checkState(getModel().getType() == ScriptType.ARTIFACT_STATE_TRANSITION);

		// serializeNulls keeps keys whose values are null in the JSON, so the script sees them as
		// null instead of finding them missing.
		Gson gson = new GsonBuilder().serializeNulls().create();
		Object result = invokeSafely(Object.class, toInternalFunction(TRANSITION_FUNCTION_NAME),
				gson.toJson(context), gson.toJson(availableTransitions));

		return Optional.ofNullable(toMap(gson, result));
	}

	@Nullable
	private Map<String, Object> toMap(Gson gson, @Nullable Object json) {
		if (json != null) {
			try {
				// Parses the toString form of the result, so the script must return text that Gson
				// can read as an object; a JSON syntax error is rethrown as InvalidScriptException
				// for this model.
				return gson.fromJson(json.toString(), Map.class);
			} catch (JsonSyntaxException e) {
				throw new InvalidScriptException(getModel(), MessageFormat.format(
						"Expected extension to return an object", new Object[] {}), e);
			}
		}
		return null;
	}

	@Override
	public ScriptEngine getScriptEngine() {
		return super.getScriptEngine();
	}

}
