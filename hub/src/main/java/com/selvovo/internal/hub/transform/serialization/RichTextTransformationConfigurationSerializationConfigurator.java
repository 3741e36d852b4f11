/*
 * Registers with the Gson builder a type adapter factory bound to
 * RichTextTransformationConfiguration, so that Gson gets a
 * RichTextTransformationConfigurationTypeAdapter for that type, built with the Gson instance being
 * created.
 */
package com.selvovo.internal.hub.transform.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.serialization.SerializationConfigurator;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;

import org.springframework.stereotype.Component;

@Component
public class RichTextTransformationConfigurationSerializationConfigurator implements SerializationConfigurator {
    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(RichTextTransformationConfiguration.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                // A new adapter is made for each Gson instance, because the adapter keeps the Gson
                // it was built with.
                return new RichTextTransformationConfigurationTypeAdapter(gson);
            }
        });
    }
}
