/*
 * Converts a map from element handles to labels to and from a JSON string, using the shared
 * configuration Gson setup.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.context.ElementHandle;

import java.lang.reflect.Type;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationDeltaElementLabelMapSerializer implements
        ConfigurationDeltaElementLabelMapSerializer {

    private final Gson gson;

    @Inject
    DefaultConfigurationDeltaElementLabelMapSerializer(ConfigurationGsonProvider configurationGsonProvider) {
        // With complex map key serialization, Gson writes the map as an array of [key, value]
        // pairs when a key serializes to an object or array, instead of using the key's
        // toString(). deserialize reads the same form back.
        this.gson = configurationGsonProvider.createGsonBuilder().enableComplexMapKeySerialization().create();
    }

    @Override
    public String serialize(Map<ElementHandle, String> elementHandlesToLabels) {
        return gson.toJson(elementHandlesToLabels);
    }

    @Override
    public Map<ElementHandle, String> deserialize(String serializedElementHandlesToLabels) {
        // The anonymous TypeToken subclass keeps the generic Map<ElementHandle, String> type, so
        // Gson builds ElementHandle keys rather than strings.
        Type typeOfMap = new TypeToken<Map<ElementHandle, String>>() {
        }.getType();
        return gson.fromJson(serializedElementHandlesToLabels, typeOfMap);
    }

}
