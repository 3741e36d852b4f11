/*
 * Exposes a ScriptArtifactService to scripts under one fixed binding name, built through
 * ScriptArtifactServiceFactory for each set of bindings. It does so only when the binding context
 * supplies both a relationship converter and a value transformation context; otherwise it
 * contributes no bindings.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingProvider;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptArtifactServiceBindingProvider implements ScriptBindingProvider {

	private final ScriptArtifactServiceFactory scriptArtifactServiceFactory;

	@Inject
	ScriptArtifactServiceBindingProvider(ScriptArtifactServiceFactory scriptArtifactServiceFactory) {
		this.scriptArtifactServiceFactory = checkNotNull(scriptArtifactServiceFactory);
	}

	@Override
	public Map<String, Object> createBindings(ScriptModel scriptModel, ScriptBindingContext bindingContext) {
		// Both values are required because the ScriptArtifactService constructor rejects a null
		// converter or context, so scripts without them simply see no artifact service.
		if (bindingContext.getRelationshipConverter().isPresent()
				&& bindingContext.getValueTransformationContext().isPresent()) {
			return ImmutableMap.of("tasktop_internal_artifacts",
					scriptArtifactServiceFactory.create(bindingContext.getRelationshipConverter().get(),
							bindingContext.getValueTransformationContext().get()));
		}
		return ImmutableMap.of();
	}
}
