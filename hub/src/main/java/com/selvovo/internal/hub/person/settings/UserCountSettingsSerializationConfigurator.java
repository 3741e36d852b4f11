/*
 * Adds two type adapter factories to a GsonBuilder. One serializes UserCountSettings through
 * UserCountSettingsTypeAdapter, and the other is the field-descriptor factory from
 * MappingTypeAdapterFactories.
 */
package com.selvovo.internal.hub.person.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.mapping.serialization.MappingTypeAdapterFactories;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

/**
 * Serialization for {@link UserCountSettings}
 */
@Component
public class UserCountSettingsSerializationConfigurator implements SerializationConfigurator {
    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(UserCountSettings.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                // The adapter is built with the Gson instance that is being created, giving it
                // access to every other adapter registered on that instance.
                return new UserCountSettingsTypeAdapter(gson);
            }
        });

        // Registered after the settings factory on the same builder.
        gsonBuilder.registerTypeAdapterFactory(MappingTypeAdapterFactories.fieldDescriptorTypeAdapterFactory());
    }
}
