/*
 * Wraps a configuration JSON document that has no top-level "version" key in the versioned layout,
 * and passes input that already has one straight through. Each call gets a fresh Gson from the
 * provider and parses the input as an object. Only the unversioned case is serialized again.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class NoVersionConfigurationChange implements ConfigurationChange {

    private final ConfigurationGsonProvider gsonProvider;

    @Inject
    public NoVersionConfigurationChange(ConfigurationGsonProvider gsonProvider) {
        this.gsonProvider = Preconditions.checkNotNull(gsonProvider);
    }

    @Override
    public String apply(String configuration) {
        return applyMissingVersion(configuration);

    }

    private String applyMissingVersion(String configuration) {
        Gson gson = gsonProvider.createGson();
        JsonObject jsonObject = gson.fromJson(configuration, JsonObject.class);
        if (!hasVersion(jsonObject)) {
            // For input {"a":1} this yields {"version": <V_1 name>, "values": {"a":1}}.
            return gson.toJson(createWithVersion(jsonObject));
        } else {
            // The original string is returned as it is, so versioned input keeps its exact
            // formatting.
            return configuration;
        }
    }

    private JsonObject createWithVersion(JsonObject jsonObject) {
        JsonObject root = new JsonObject();
        root.add("version", new JsonPrimitive(ConfigurationVersion.V_1.getVersionName()));
        root.add("values", jsonObject);
        return root;
    }

    private boolean hasVersion(JsonObject jsonObject) {
        return jsonObject.get("version") != null;
    }
}
