/*
 * Builds Gson instances for configuration serialization. Each createGson call makes a new
 * GsonBuilder, lets the injected configurators apply their settings, then turns off HTML escaping.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.serialization.SerializationConfigurators;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationGsonProvider {

	private final SerializationConfigurators serializationConfigurators;

	@Inject
	public ConfigurationGsonProvider(SerializationConfigurators serializationConfigurators) {
		this.serializationConfigurators = Preconditions.checkNotNull(serializationConfigurators);
	}

	public Gson createGson() {
		return createGsonBuilder().create();
	}

	protected GsonBuilder createGsonBuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		serializationConfigurators.configure(gsonBuilder);
		gsonBuilder.disableHtmlEscaping();
		return gsonBuilder;
	}
}
