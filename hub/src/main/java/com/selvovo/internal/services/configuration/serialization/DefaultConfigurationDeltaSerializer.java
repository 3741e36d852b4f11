/*
 * Converts a ConfigurationDelta to a JSON string and back. Each created, removed or updated
 * element is stored as an element model holding a configuration type id and the element's JSON.
 * Deserialization looks the id up again to find the class to read. Both directions run inside a
 * StringEncryptorExecutor call, stable mode for writing and clear-text mode for reading, so that
 * mode is in force for all the Gson work.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.security.StringEncryptorExecutor;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class DefaultConfigurationDeltaSerializer implements ConfigurationDeltaSerializer {

    private final ConfigurationTypeService configurationTypeService;
    private final Gson gson;
    /**
     * Through the Provider, get() fetches the executor on each serialize or deserialize call
     * rather than once at construction.
     */
    private final Provider<StringEncryptorExecutor> stringEncryptorExecutor;

    @Inject
    DefaultConfigurationDeltaSerializer(ConfigurationTypeService configurationTypeService,
            ConfigurationGsonProvider gsonProvider, Provider<StringEncryptorExecutor> stringEncryptorExecutor) {
        this.configurationTypeService = configurationTypeService;
        this.gson = gsonProvider.createGson();
        
        this.stringEncryptorExecutor = stringEncryptorExecutor;
    }

    @Override
    public String serialize(@NonNull ConfigurationDelta configurationDelta) {
        return stringEncryptorExecutor.get().callWithStableStringEncryptor(() -> {
            List<ConfigurationDeltaModel.ConfigurationElementModel> created = toElementModels(configurationDelta
                    .getCreatedElements());
            List<ConfigurationDeltaModel.ConfigurationElementModel> removed = toElementModels(configurationDelta
                    .getRemovedElements());
            // Each side of an update is tagged with its own type id by toElementModel, and each is
            // resolved separately when read back.
            List<ConfigurationDeltaModel.ConfigurationUpdateDeltaModel> updated = configurationDelta
                    .getUpdatedElements()
                    .stream()
                    .map(e -> new ConfigurationDeltaModel.ConfigurationUpdateDeltaModel(
                            toElementModel(e.getOriginalElement()), toElementModel(e.getUpdatedElement()))).collect(
                            Collectors.toList());

            // Gson writes the model's JsonObject rather than the model itself, so the stored
            // layout is whatever getJsonObject builds.
            return gson.toJson(new ConfigurationDeltaModel(created, removed, updated).getJsonObject());
        });
    }

    @Override
    public ConfigurationDelta deserialize(@NonNull String serializedConfigurationDelta) {
        return stringEncryptorExecutor.get().callWithClearTextStringEncryptor(() -> {
            JsonObject jsonDelta = gson.fromJson(serializedConfigurationDelta, JsonObject.class);
            ConfigurationDeltaModel model = new ConfigurationDeltaModel(jsonDelta);
            // Removed elements are read before created ones, but each list keeps its own order.
            // ConfigurationDelta takes the lists in the order created, updated, removed.
            List<Object> removed = model.getRemovedElements().stream().map(this::deserialize)
                    .collect(Collectors.toList());
            List<Object> created = model.getCreatedElements().stream().map(this::deserialize)
                    .collect(Collectors.toList());
            List<ConfigurationUpdateDelta> updated = deserialize(model.getUpdatedElements());
            return new ConfigurationDelta(created, updated, removed);
        });
    }

    private List<ConfigurationDeltaModel.ConfigurationElementModel> toElementModels(List<Object> elements) {
        return elements.stream().map(this::toElementModel).collect(Collectors.toList());
    }

    private ConfigurationDeltaModel.ConfigurationElementModel toElementModel(Object element) {
        // The stored type id is what deserialize later resolves with getConfigurationType. The
        // class read back is therefore the one registered for that id, which need not be
        // element.getClass().
        ConfigurationType type = configurationTypeService.getMostSpecificConfigurationType(element.getClass());
        // Serialization uses the runtime class's adapter, so subclass fields are written. Output
        // that is not a JSON object makes getAsJsonObject throw IllegalStateException.
        return new ConfigurationDeltaModel.ConfigurationElementModel(type.getId(), toJsonObject(element.getClass(),
                element));
    }

    private <T> JsonObject toJsonObject(Class<T> type, Object object) {
        return gson.getAdapter(type).toJsonTree(type.cast(object)).getAsJsonObject();
    }

    private Object deserialize(ConfigurationDeltaModel.ConfigurationElementModel element) {
        ConfigurationType type = configurationTypeService.getConfigurationType(element.getTypeId());
        return gson.getAdapter(type.getConfigurationClass()).fromJsonTree(element.getElement());
    }

    private List<ConfigurationUpdateDelta> deserialize(List<ConfigurationDeltaModel.ConfigurationUpdateDeltaModel> updateDeltas) {
        return updateDeltas.stream().map(delta -> {
            Object original = deserialize(delta.getOriginal());
            Object updated = deserialize(delta.getUpdated());
            // ConfigurationUpdateDelta takes the updated element first, the reverse of the model's
            // original-then-updated order.
            return new ConfigurationUpdateDelta(updated, original);
        }).collect(Collectors.toList());
    }

}
