/*
 * Builds a ScriptExecutor for a model and its invoked function names.
 */
package com.selvovo.hub.scripting.js;

import com.selvovo.hub.scripting.ScriptModel;

public interface ScriptExecutorFactory {

	ScriptExecutor create(final ScriptModel model, final String... functionNames);

}
