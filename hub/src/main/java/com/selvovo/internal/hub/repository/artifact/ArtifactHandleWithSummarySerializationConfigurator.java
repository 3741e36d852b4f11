/*
 * Registers a Gson type adapter factory that pairs the ArtifactHandleWithSummary type with its
 * DefaultArtifactHandleWithSummary subclass. The pairing lets values declared as the base type be
 * handled through that concrete class during serialization.
 */
package com.selvovo.internal.hub.repository.artifact;

import com.google.gson.GsonBuilder;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.serialization.SerializationConfigurator;
import com.selvovo.hub.serialization.SuperclassToSubclassTypeAdapterFactory;

import org.springframework.stereotype.Component;

@Component
class ArtifactHandleWithSummarySerializationConfigurator implements SerializationConfigurator {

    @Override
    public void configure(GsonBuilder gsonBuilder) {

        gsonBuilder.registerTypeAdapterFactory(new SuperclassToSubclassTypeAdapterFactory(
                ArtifactHandleWithSummary.class,
                DefaultArtifactHandleWithSummary.class));

    }

}
