/*
 * Adds JSON support for hub settings to a shared Gson builder. A factory creates
 * HubSettingsTypeAdapter with the Gson instance handed to it, so attribute values can go through
 * the other registered adapters. A Duration adapter is also registered, which the polling-interval
 * attributes use.
 */
package com.selvovo.internal.hub.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.serialization.DurationTypeAdapter;
import com.selvovo.hub.serialization.SerializationConfigurator;
import com.selvovo.hub.settings.HubSettings;

import org.springframework.stereotype.Component;

@Component
public class HubSettingsSerializationConfigurator implements SerializationConfigurator {

	@Override
	public void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(HubSettings.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new HubSettingsTypeAdapter(gson);
			}
		});

		gsonBuilder.registerTypeAdapter(Duration.class, new DurationTypeAdapter());
	}

}
