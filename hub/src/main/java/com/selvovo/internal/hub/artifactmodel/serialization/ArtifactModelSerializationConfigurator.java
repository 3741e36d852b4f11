/*
 * Plugs the artifact model adapter factory into a GsonBuilder that is passed in, as a Spring
 * component implementing SerializationConfigurator.
 */
package com.selvovo.internal.hub.artifactmodel.serialization;

import com.google.gson.GsonBuilder;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

@Component
public class ArtifactModelSerializationConfigurator implements SerializationConfigurator {

    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(new ArtifactModelTypeAdapterFactory());
    }

}
