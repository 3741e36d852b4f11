/*
 * Supplies the script fragment from the resource transition-internals.js, which is resolved
 * relative to this class's package on the classpath.
 */
package com.selvovo.internal.hub.scripting.js.transition;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

@Component
public class TransitionScriptFragmentProvider extends AbstractScriptFragmentProvider {

	public TransitionScriptFragmentProvider() {
		super(TransitionScriptFragmentProvider.class.getResource("transition-internals.js"));
	}

}
