/*
 * Converts between configuration JSON strings and ConfigurationModel objects. Each call gets a
 * fresh Gson from the provider, so both directions use the same provider settings.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.JsonObject;

import java.io.StringReader;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationModelService {
	private final ConfigurationGsonProvider gsonProvider;

	@Inject
	ConfigurationModelService(ConfigurationGsonProvider gsonProvider) {
		this.gsonProvider = Preconditions.checkNotNull(gsonProvider);
	}

	public ConfigurationModel deserialize(String configuration) {
		Preconditions.checkNotNull(configuration);

		// If Gson returns null, as it does for empty input, ConfigurationModel's checkNotNull
		// throws NullPointerException.
		return new ConfigurationModel(toJsonObject(configuration));
	}

	public String serialize(ConfigurationModel configurationModel) {
		Preconditions.checkNotNull(configurationModel);

		return gsonProvider.createGson().toJson(configurationModel.getRoot());
	}

	private JsonObject toJsonObject(String configuration) {
		return gsonProvider.createGson().fromJson(new StringReader(configuration), JsonObject.class);
	}
}
