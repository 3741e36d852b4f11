/*
 * Wraps one ScriptExecutor, made by a factory for a ScriptModel and a set of function names, and
 * exposes it to subclasses through protected helpers that invoke functions, cast results and reach
 * the engine. The model and names are kept for callers, while resolve passes a binding context
 * straight to the executor.
 */
package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;

import java.util.List;

import javax.script.ScriptEngine;

import org.eclipse.jdt.annotation.Nullable;

public abstract class Script {

	private final ScriptExecutor scriptExecutor;
	private final ScriptModel model;
	private final List<String> functionNames;

	protected Script(final ScriptExecutorFactory scriptExecutorFactory, final ScriptModel model,
			final String... functionNames) {
		checkNotNull(scriptExecutorFactory, "Must provide scriptExecutorFactory");
		this.model = checkNotNull(model, "Must provide model");
		// The executor gets the same names that are stored below, and a null executor from the
		// factory fails construction with a NullPointerException.
		this.scriptExecutor = checkNotNull(scriptExecutorFactory.create(model, functionNames));
		// An immutable copy keeps getFunctionNames unaffected by later changes to the caller's
		// varargs array; Guava rejects null names.
		this.functionNames = ImmutableList.copyOf(functionNames);
	}

	public void resolve(final ScriptBindingContext bindingContext) throws InvalidScriptException {
		scriptExecutor.resolve(bindingContext);
	}

	@Nullable
	protected <V> V invokeSafely(final Class<V> expectedType, final String functionName, final Object... args) {
		return scriptExecutor.invokeSafely(expectedType, functionName, args);
	}

	@Nullable
	protected <T> T safeCast(final Class<T> expectedType, @Nullable final Object value) throws InvalidScriptException {
		return scriptExecutor.safeCast(expectedType, value);
	}
	
	protected ScriptEngine getScriptEngine() {
		return scriptExecutor.getScriptEngine();
	}

	protected String toInternalFunction(final String functionName) {
		checkNotNull(functionName, "Must provide functionName");
		// For example "run" becomes "tasktop_internal_run", the same prefix as
		// ScriptBindingProvider.INTERNAL_PREFIX.
		return "tasktop_internal_" + functionName;
	}

	public ScriptModel getModel() {
		return model;
	}

	public List<String> getFunctionNames() {
		return functionNames;
	}

}
