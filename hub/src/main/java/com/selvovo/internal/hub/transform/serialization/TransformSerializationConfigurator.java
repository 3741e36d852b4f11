/*
 * Registers the injected ValueTypeTypeAdapter.Factory with the Gson builder, so that Gson uses
 * ValueTypeTypeAdapter for ValueType values.
 */
package com.selvovo.internal.hub.transform.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.GsonBuilder;
import com.selvovo.hub.serialization.SerializationConfigurator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TransformSerializationConfigurator implements SerializationConfigurator {
    private final ValueTypeTypeAdapter.Factory valueTypeAdapterFactory;

    @Inject
    TransformSerializationConfigurator(final ValueTypeTypeAdapter.Factory valueTypeAdapterFactory) {
        // Throws NullPointerException at construction when no factory is supplied.
        this.valueTypeAdapterFactory = checkNotNull(valueTypeAdapterFactory);
    }

    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(valueTypeAdapterFactory);
    }

}
