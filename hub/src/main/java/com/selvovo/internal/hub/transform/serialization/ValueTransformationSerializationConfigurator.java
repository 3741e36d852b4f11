/*
 * Registers with the Gson builder a type adapter factory bound to ValueTransformation. The factory
 * builds a ValueTransformationTypeAdapter from the Gson instance, the transformation registry and
 * the injected set of builder factories. The registry is held as a Provider and is fetched only
 * when Gson asks for the adapter, not when this configurator is constructed.
 */
package com.selvovo.internal.hub.transform.serialization;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableSet.copyOf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.serialization.SerializationConfigurator;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilderFactory;
import com.selvovo.hub.transform.ValueTransformationRegistry;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationSerializationConfigurator implements SerializationConfigurator {
    private final Provider<ValueTransformationRegistry> valueTransformationRegistry;
    private final Set<ValueTransformationBuilderFactory<?>> transformFactories;

    @Inject
    public ValueTransformationSerializationConfigurator(
            final Provider<ValueTransformationRegistry> valueTransformationRegistry,
            final Set<ValueTransformationBuilderFactory<?>> transformFactories) {
        this.valueTransformationRegistry = checkNotNull(valueTransformationRegistry);
        // Guava's ImmutableSet.copyOf takes a snapshot of the set and throws NullPointerException
        // for a null set or a null element.
        this.transformFactories = copyOf(transformFactories);
    }

    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ValueTransformation.class) {

            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                // The provider is called again each time an adapter is created; its result is not
                // cached here.
                return new ValueTransformationTypeAdapter(gson, valueTransformationRegistry.get(), transformFactories);
            }
        });
    }

}
