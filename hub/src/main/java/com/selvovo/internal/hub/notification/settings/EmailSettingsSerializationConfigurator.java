/*
 * Hooks email settings serialization into Gson configuration by registering a factory that answers
 * for EmailSettings with an EmailSettingsTypeAdapter.
 */
package com.selvovo.internal.hub.notification.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

@Component
public class EmailSettingsSerializationConfigurator implements SerializationConfigurator {

    @Override
    public void configure(GsonBuilder gsonBuilder) {

        // The factory hands the adapter the Gson instance it is given, so nested attribute values
        // go through that instance's other registered adapters.
        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(EmailSettings.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                return new EmailSettingsTypeAdapter(gson);
            }
        });

    }
}
