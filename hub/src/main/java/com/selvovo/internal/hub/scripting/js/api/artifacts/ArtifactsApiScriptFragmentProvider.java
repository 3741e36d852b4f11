/*
 * Supplies the artifacts-internals.js resource, found next to this class, to the base fragment
 * provider as a script fragment.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

@Component
class ArtifactsApiScriptFragmentProvider extends AbstractScriptFragmentProvider {
	ArtifactsApiScriptFragmentProvider() {
		super(ArtifactsApiScriptFragmentProvider.class.getResource("artifacts-internals.js"));
	}
}
