/*
 * A Spring component that sets up a shared GsonBuilder for artifact events. It registers type
 * adapter factories for events, artifact handles, the artifact model, logical artifacts, worklogs
 * and event channels. The injected connector registry is passed only to the handle factory, which
 * needs it to work with handles.
 */
package com.selvovo.internal.hub.artifactevent.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.artifactmodel.serialization.ArtifactModelTypeAdapterFactories;
import com.selvovo.hub.serialization.SerializationConfigurator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactEventSerializationConfigurator implements SerializationConfigurator {

    private final ConnectorRegistry connectorRegistry;

    @Inject
    ArtifactEventSerializationConfigurator(ConnectorRegistry connectorRegistry) {
        // Fails fast on a null registry, so configure never passes null to the handle factory.
        this.connectorRegistry = Preconditions.checkNotNull(connectorRegistry);
    }

    @Override
    public void configure(GsonBuilder builder) {
        // The event adapter writes handles, logical artifacts and contexts through the same Gson,
        // so the factories below must also be registered on this builder.
        builder.registerTypeAdapterFactory(ArtifactEventTypeAdapter.typeAdapterFactory());
        builder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
        builder.registerTypeAdapterFactory(ArtifactModelTypeAdapterFactories.artifactModelTypeAdapterFactory());
        builder.registerTypeAdapterFactory(ArtifactModelTypeAdapterFactories.logicalArtifactTypeAdapterFactory());
        builder.registerTypeAdapterFactory(ArtifactModelTypeAdapterFactories.worklogTypeAdapterFactory());
        builder.registerTypeAdapterFactory(ArtifactEventChannelTypeAdapter.typeAdapterFactory());
    }

}
