/*
 * Adds to a shared GsonBuilder everything needed to serialize application errors: the error-type
 * factory, the error-source adapter, the context adapters supplied by the context configurator,
 * and the artifact-handle factory bound to the connector registry.
 */
package com.selvovo.internal.services.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.context.HubContextSerializationConfigurator;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.serialization.SerializationConfigurator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ApplicationErrorSerializationConfigurator implements SerializationConfigurator {

    private final ConnectorRegistry connectorRegistry;
    private final ErrorTypeTypeAdapter.Factory errorTypeTypeAdapterFactory;
    private final HubContextSerializationConfigurator contextSerializationConfigurator;

    @Inject
    ApplicationErrorSerializationConfigurator(ConnectorRegistry connectorRegistry,
            ErrorTypeTypeAdapter.Factory errorTypeTypeAdapterFactory,
            HubContextSerializationConfigurator contextSerializationConfigurator) {
        this.connectorRegistry = checkNotNull(connectorRegistry);
        this.errorTypeTypeAdapterFactory = checkNotNull(errorTypeTypeAdapterFactory);
        this.contextSerializationConfigurator = checkNotNull(contextSerializationConfigurator);
    }

    public void configure(GsonBuilder gsonBuilder) {
        // Gson consults factories registered later ahead of earlier ones, so reordering these
        // calls matters only if two of them handle the same type.
        gsonBuilder.registerTypeAdapterFactory(errorTypeTypeAdapterFactory);
        gsonBuilder.registerTypeAdapter(ErrorSource.class, new ErrorSourceTypeAdapter());
        // Delegates to the context configurator so it adds its own adapters to this same builder.
        contextSerializationConfigurator.configure(gsonBuilder);
        gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
    }

}
