/*
 * Joins the script fragments of every injected provider into one text, with a blank line between
 * fragments.
 */
package com.selvovo.internal.hub.scripting.js;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.scripting.js.ScriptFragmentProvider;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptApiResolver {

	private final Set<ScriptFragmentProvider> fragmentProviders;

	@Inject
	public ScriptApiResolver(Set<ScriptFragmentProvider> fragmentProviders) {
		this.fragmentProviders = ImmutableSet.copyOf(fragmentProviders);
	}

	public String resolve() {
		// Sorting by fragment text makes the output independent of the set's iteration order. An
		// empty set yields an empty string.
		return fragmentProviders.stream()
				.map(ScriptFragmentProvider::getScriptFragment)
				.sorted()
				.collect(Collectors.joining("\n\n"));
	}
}
