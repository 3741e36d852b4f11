/*
 * Exposes a ScriptThreadService to scripts under one fixed binding name, so script code can call
 * checkTimeout to stop once its thread has been interrupted.
 */
package com.selvovo.internal.hub.scripting.js;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingProvider;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Provides scripts with an internal thread service used to check for timeouts.
 */
@Component
public class ThreadInternalApiScriptBindingProvider implements ScriptBindingProvider {

	@Override
	public Map<String, Object> createBindings(ScriptModel scriptModel, ScriptBindingContext bindingContext) {

		return ImmutableMap.<String, Object> of("tasktop_internal_thread", createScriptThreadService());
	}

	/**
	 * Package-private and overridable; returns a new service for each createBindings call.
	 */
	ScriptThreadService createScriptThreadService() {
		return new ScriptThreadService();
	}

}
