/*
 * Prepares a Gson builder for the hub's REST model. It turns off HTML escaping and allows NaN and
 * infinite numbers. It then applies the shared artifact serialization settings and registers
 * adapters for filter predicates, local dates, instants and value transformation configurations.
 */
package com.selvovo.services.rest.model;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.serialization.spi.GsonBuilderConfigurator;
import com.selvovo.hub.serialization.InstantIso8601TypeAdapter;
import com.selvovo.hub.serialization.SerializationConfigurator;

import java.time.Instant;
import java.time.LocalDate;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

@Component
public class HubRestGsonConfigurator implements SerializationConfigurator {
	public void configure(@NonNull GsonBuilder gsonBuilder) {
		// Without serializeSpecialFloatingPointValues, Gson throws when it meets a NaN or infinite
		// double.
		gsonBuilder.disableHtmlEscaping().serializeSpecialFloatingPointValues();
		GsonBuilderConfigurator.create().configure(gsonBuilder);

		// register Http Type Adapters
		gsonBuilder.registerTypeAdapter(RestArtifactFilterPredicate.class, new RestArtifactPredicateTypeAdapter());
		// Adapters registered later take precedence in Gson, so these win over any adapter for the
		// same type that the shared configurator registered.
		gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateIso8601TypeAdapter());
		gsonBuilder.registerTypeAdapter(Instant.class, new InstantIso8601TypeAdapter());
		gsonBuilder.registerTypeAdapter(RestValueTransformationConfiguration.class,
				new RestValueTransformationConfigurationTypeAdapter());
	}
}
