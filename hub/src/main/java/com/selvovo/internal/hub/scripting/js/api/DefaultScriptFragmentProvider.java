/*
 * Supplies the default-script-internals.js resource, found next to this class, to the base
 * fragment provider as a script fragment.
 */
package com.selvovo.internal.hub.scripting.js.api;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

@Component
public class DefaultScriptFragmentProvider extends AbstractScriptFragmentProvider {

	public DefaultScriptFragmentProvider() {
		super(DefaultScriptFragmentProvider.class.getResource("default-script-internals.js"));
	}
}
