/*
 * Contract that Script delegates to: resolve against a binding context, invoke named functions,
 * cast values, and expose the engine.
 */
package com.selvovo.hub.scripting.js;

import com.selvovo.hub.scripting.exceptions.InvalidScriptException;

import javax.script.ScriptEngine;

import org.eclipse.jdt.annotation.Nullable;

public interface ScriptExecutor {

	void resolve(final ScriptBindingContext bindingContext) throws InvalidScriptException;

	@Nullable
	<V> V invokeSafely(final Class<V> expectedType, final String functionName, final Object... args);

	@Nullable
	<T> T safeCast(final Class<T> expectedType, @Nullable final Object value);

	ScriptEngine getScriptEngine();
}
