/*
 * Spring component that gives every script binding set a new ScriptHttpClient under the name
 * "httpClient".
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ScriptHttpClientBindingProvider implements ScriptBindingProvider {

	private static final String HTTP_CLIENT_BINDING_NAME = "httpClient";

	/**
	 * Held as a Provider, so the license service is fetched on each createHttpClient call instead
	 * of once at construction.
	 */
	private final Provider<LicensedFeatureService> licensedFeatureService;

	@Inject
	public ScriptHttpClientBindingProvider(Provider<LicensedFeatureService> licensedFeatureService) {
		this.licensedFeatureService = Preconditions.checkNotNull(licensedFeatureService);
	}

	@Override
	public Map<String, Object> createBindings(ScriptModel scriptModel, ScriptBindingContext bindingContext) {
		// Yields a one-entry map, with a fresh client on each call, so scripts never share a
		// client instance.
		return ImmutableMap.of(HTTP_CLIENT_BINDING_NAME, createHttpClient());
	}

	/**
	 * Package-private so the client creation can be called on its own.
	 */
	ScriptHttpClient createHttpClient() {
		return new ScriptHttpClient(licensedFeatureService.get());
	}
}
