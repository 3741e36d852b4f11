/*
 * Creates a fresh set of bindings for a script engine and removes the Nashorn shell functions for
 * exiting, printing, reading input and loading scripts. After that, those names are no longer
 * defined in that set of bindings.
 */
package com.selvovo.internal.hub.scripting.js;

import javax.script.Bindings;
import javax.script.ScriptEngine;

import org.springframework.stereotype.Component;

@Component
public class SandboxedScriptBindingsFactory {

	public Bindings createNewBindings(ScriptEngine engine) {
		Bindings bindings = engine.createBindings();
		removeNashornBuiltInFunctions(bindings);
		return bindings;
	}

	private void removeNashornBuiltInFunctions(Bindings bindings) {
		bindings.remove("exit");
		bindings.remove("quit");
		bindings.remove("print");
		bindings.remove("echo");
		bindings.remove("readLine");
		bindings.remove("readFully");
		bindings.remove("load");
		bindings.remove("loadWithNewGlobal");
	}

}
