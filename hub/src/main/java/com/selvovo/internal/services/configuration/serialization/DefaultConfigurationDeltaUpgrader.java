/*
 * Upgrades a serialized configuration delta written at a given configuration version. The string
 * is parsed into a ConfigurationDeltaModel. Each element model is turned into a serialized
 * configuration model for that version, run through ConfigurationChanges.apply and converted back,
 * and the rebuilt model is written out as JSON again. All of it runs under the clear-text string
 * encryptor mode, which matches how DefaultConfigurationDeltaSerializer reads deltas.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaUpgrader;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.security.StringEncryptorExecutor;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class DefaultConfigurationDeltaUpgrader implements ConfigurationDeltaUpgrader {

    private final Gson gson;
    private final ConfigurationChanges configurationChanges;
    private final ConfigurationElementModelConverter configurationElementModelConverter;
    private final Provider<StringEncryptorExecutor> stringEncryptorExecutor;

    @Inject
    DefaultConfigurationDeltaUpgrader(ConfigurationGsonProvider configurationGsonProvider,
            ConfigurationChanges configurationChanges,
            ConfigurationElementModelConverter configurationElementModelConverter,
            Provider<StringEncryptorExecutor> stringEncryptorExecutor) {
        this.gson = configurationGsonProvider.createGson();
        this.configurationChanges = configurationChanges;
        this.configurationElementModelConverter = configurationElementModelConverter;
        
        this.stringEncryptorExecutor = stringEncryptorExecutor;
    }

    @Override
    public String upgradeConfigurationDelta(ConfigurationVersion version, String serializedDelta) {
        return stringEncryptorExecutor.get().callWithClearTextStringEncryptor(() -> {
            // Elements stay as models and strings throughout; this class never deserializes them
            // into configuration objects.
            ConfigurationDeltaModel model = new ConfigurationDeltaModel(gson.fromJson(serializedDelta,
                    JsonObject.class));
            List<ConfigurationDeltaModel.ConfigurationElementModel> created = upgradeElements(version,
                    model.getCreatedElements());
            List<ConfigurationDeltaModel.ConfigurationElementModel> removed = upgradeElements(version,
                    model.getRemovedElements());
            List<ConfigurationDeltaModel.ConfigurationUpdateDeltaModel> updated = upgradeUpdateDeltas(version,
                    model.getUpdatedElements());
    
            // The upgraded lists go back into a new model in created, removed, updated order, so
            // empty lists in the input stay empty.
            return gson.toJson(new ConfigurationDeltaModel(created, removed, updated).getJsonObject());
        });
    }

    private List<ConfigurationDeltaModel.ConfigurationElementModel> upgradeElements(ConfigurationVersion version,
            List<ConfigurationDeltaModel.ConfigurationElementModel> elements) {
        return elements.stream().map(e -> upgradeElement(version, e)).collect(Collectors.toList());
    }

    private ConfigurationDeltaModel.ConfigurationElementModel upgradeElement(ConfigurationVersion version,
            ConfigurationDeltaModel.ConfigurationElementModel element) {
        // Each element is upgraded on its own. It is wrapped as a whole serialized configuration
        // model for the version so that apply, which takes and returns such a string, can change
        // it, and the result is then unwrapped into an element model.
        String model = configurationElementModelConverter.convertToSerializedConfigurationModel(version, element);
        String upgraded = configurationChanges.apply(model);
        return configurationElementModelConverter.convertFromSerializedConfigurationModel(upgraded);
    }

    private List<ConfigurationDeltaModel.ConfigurationUpdateDeltaModel> upgradeUpdateDeltas(ConfigurationVersion version,
            List<ConfigurationDeltaModel.ConfigurationUpdateDeltaModel> updateDeltas) {
        // Original and updated are upgraded separately with the same version, so both sides of an
        // update reach the same layout. They are then paired again in original, updated order.
        return updateDeltas
                .stream()
                .map(e -> new ConfigurationDeltaModel.ConfigurationUpdateDeltaModel(upgradeElement(version,
                        e.getOriginal()), upgradeElement(version, e.getUpdated())))
                .collect(Collectors.toList());
    }

}
