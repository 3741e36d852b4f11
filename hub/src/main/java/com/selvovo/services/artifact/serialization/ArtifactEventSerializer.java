/*
 * Serializes ArtifactEvent objects. Its Gson setup first applies the shared serialization
 * configurators, then registers a dedicated adapter for Duration values.
 */
package com.selvovo.services.artifact.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.serialization.DurationTypeAdapter;
import com.selvovo.hub.serialization.SerializationConfigurators;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactEventSerializer extends Serializer<ArtifactEvent> {

    /**
     * Kept static and separate so the configurator step can be applied to a builder without an
     * instance of this class.
     */
    static void registerTypeAdapterFactories(final GsonBuilder gsonBuilder,
            SerializationConfigurators serializationConfigurators) {
        serializationConfigurators.configure(gsonBuilder);
    }

    private final SerializationConfigurators serializationConfigurators;

    @Override
    protected void configure(GsonBuilder gsonBuilder) {
        ArtifactEventSerializer.registerTypeAdapterFactories(gsonBuilder, serializationConfigurators);
        // Registered after the configurators, so in Gson this Duration adapter takes precedence
        // over any Duration handling they register.
        gsonBuilder.registerTypeAdapter(Duration.class, new DurationTypeAdapter());
    }

    @Inject
    ArtifactEventSerializer(SerializationConfigurators serializationConfigurators) {
        super(ArtifactEvent.class);
        // Fails with a NullPointerException without a message when no configurators are given.
        this.serializationConfigurators = checkNotNull(serializationConfigurators);
    }
}
