/*
 * Supplies the classpath resource value-transformation-internals.js, found next to this class, as
 * the fragment for the base provider.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationScriptFragmentProvider extends AbstractScriptFragmentProvider {
	public ValueTransformationScriptFragmentProvider() {
		super(ValueTransformationScriptFragmentProvider.class.getResource("value-transformation-internals.js"));
	}
}
