package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.scripting.ScriptModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;

import org.springframework.stereotype.Component;

/**
 * Provides the Java functions that are used in a script's execution context. Note that this is just a bridge between
 * Javascript code and the rest of the Java code that needs to be executed via these Javascript functions.
 */
@Component
public class ScriptBindingService {

	private final Set<ScriptBindingProvider> bindingProviders;

	/**
	 * Creates a new {@link ScriptBindingService}.
	 * 
	 * @param bindingProviders
	 *            a {@link Set} of {@link ScriptBindingProvider} instances to use to load bindings.
	 */
	@Inject
	public ScriptBindingService(final Set<ScriptBindingProvider> bindingProviders) {
		// The providers are copied, so later changes to the injected set do not affect which
		// bindings are created.
		this.bindingProviders = ImmutableSet.copyOf(bindingProviders);
	}

	/**
	 * Binds the Java functions required for the given {@link ScriptModel} to the {@link ScriptEngine}.
	 * 
	 * @param scriptEngine
	 *            the {@link ScriptEngine} to apply the bindings to.
	 * @param scriptModel
	 *            the {@link ScriptModel} being executed.
	 * @param bindingContext
	 *            the {@link ScriptBindingContext} to use to bind required Java objects and functions.
	 */
	public void apply(final ScriptEngine scriptEngine, final ScriptModel scriptModel,
			final ScriptBindingContext bindingContext) {
		checkNotNull(scriptEngine, "Must provide a scriptEngine");
		checkNotNull(scriptModel, "Must provide scriptModel");
		checkNotNull(bindingContext, "Must provide bindingContext");

		final Bindings engineScopeBindings = scriptEngine.getBindings(ScriptContext.ENGINE_SCOPE);

		// All bindings are collected before any are written so that a duplicate name fails before
		// the engine is changed.
		final List<Map.Entry<String, Object>> bindings = bindingProviders.stream()
				.flatMap((bindingProvider) -> bindingProvider.createBindings(scriptModel, bindingContext)
						.entrySet()
						.stream())
				.collect(Collectors.toList());

		checkBindingsAreUnique(bindings);

		// Entries go into engine scope and replace any binding of the same name already there.
		bindings.forEach((binding) -> engineScopeBindings.put(binding.getKey(), binding.getValue()));
	}

	private void checkBindingsAreUnique(final List<Map.Entry<String, Object>> bindings) {
		// Fails with IllegalStateException when two providers produce the same binding name; which
		// providers clash is not reported.
		checkState(bindings.stream()
				.map(Map.Entry::getKey)
				.collect(Collectors.toSet())
				.size() == bindings.size());
	}
}
