/*
 * Spring component that gives each script three global objects: a console bound to the script's
 * model, an LDAP helper and an HTML escaper. Every call builds fresh instances, so scripts never
 * share these objects, and the returned map is immutable.
 */
package com.selvovo.internal.hub.scripting.js.api;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingProvider;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DefaultScriptBindingProvider implements ScriptBindingProvider {

	@Override
	public Map<String, Object> createBindings(ScriptModel scriptModel, ScriptBindingContext bindingContext) {

		return ImmutableMap.of("console", createScriptConsole(scriptModel), "tasktop_internal_ldap", createLdap(),
				"html", createHtml());
	}

	/**
	 * Package-private factory methods, so a subclass in this package can swap in other instances.
	 */
	Ldap createLdap() {
		return new Ldap();
	}

	Html createHtml() {
		return new Html();
	}

	ScriptConsole createScriptConsole(ScriptModel scriptModel) {
		return new ScriptConsole(scriptModel);
	}

}
