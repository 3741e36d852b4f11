package com.selvovo.hub.scripting.js;

import com.selvovo.hub.scripting.ScriptModel;

import java.util.Map;

/**
 * Generates a map of bindings for script execution. This map is based on the {@link ScriptModel} and the
 * {@link ScriptBindingContext}.
 */
public interface ScriptBindingProvider {

	/**
	 * Prefix that should be used on any function names provided by clients to prevent overlap with binding names and
	 * predefined Java functions in the user script execution context.
	 */
	static final String INTERNAL_PREFIX = "tasktop_internal_";

	/**
	 * Generates a map of bindings for script execution. This map is based on the {@link ScriptModel} and the
	 * {@link ScriptBindingContext}.
	 * 
	 * @param scriptModel
	 *            the {@link ScriptModel} being executed.
	 * @param bindingContext
	 *            the {@link ScriptBindingContext} of the execution.
	 * @return the {@link Map} of bindings. Each entry in the map represents a single binding, where the key is the name
	 *         and the value is the bound object.
	 */
	Map<String, Object> createBindings(final ScriptModel scriptModel, final ScriptBindingContext bindingContext);

}
