/*
 * Sets up a Gson builder in two layers: first the shared artifacts configuration, then hub
 * adapters for LocalDate, Instant and the artifacts Duration type, plus the
 * OptionalTypeAdapterFactory.
 */
package com.selvovo.internal.hub.serialization;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.serialization.spi.GsonBuilderConfigurator;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.serialization.DurationTypeAdapter;
import com.selvovo.hub.serialization.InstantIso8601TypeAdapter;
import com.selvovo.hub.serialization.LocalDateIso8601TypeAdapter;
import com.selvovo.hub.serialization.SerializationConfigurator;

import java.time.Instant;
import java.time.LocalDate;

public class BasicSerializationConfigurator implements SerializationConfigurator {
    /**
     * Order matters: Gson gives precedence to adapters registered later, so the hub adapters below
     * override any that the artifacts configurator set for the same types.
     */
    @Override
    public void configure(GsonBuilder gsonBuilder) {
        // Start with the configurator used by artifacts (see also the spi mechanism)
        GsonBuilderConfigurator.create().configure(gsonBuilder);
        // And overlay Hub-specific customization
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateIso8601TypeAdapter());
        gsonBuilder.registerTypeAdapter(Instant.class, new InstantIso8601TypeAdapter());
        gsonBuilder.registerTypeAdapter(Duration.class, new DurationTypeAdapter());
        gsonBuilder.registerTypeAdapterFactory(new OptionalTypeAdapterFactory());
    }
}
