/*
 * Moves the toAddress attribute of the email settings to toAddresses during the upgrade from V_58
 * to V_59. Only the first email settings element is read. An empty list, a missing attributes
 * entry or a missing toAddress leaves the configuration unchanged.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ToEmailAddressesConfigurationChange extends VersionedConfigurationChange {
    private static final String TO_ADDRESS = "toAddress";
    private static final String TO_ADDRESSES = "toAddresses";

    ToEmailAddressesConfigurationChange(ConfigurationModelService configurationModelService) {
        super(configurationModelService, ConfigurationVersion.V_58, ConfigurationVersion.V_59);
    }

    @Override
    protected void apply(ConfigurationModel configurationModel) {
        List<JsonObject> settings = configurationModel.getConfigurationElements("com.selvovo.services.email.settings");

        settings.stream()
                .findFirst()
                .map(item -> item.get("attributes"))
                .map(JsonElement::getAsJsonObject)
                .ifPresent(emailSettingsAttributesObject -> Optional
                        .ofNullable(emailSettingsAttributesObject.get(TO_ADDRESS))
                        .ifPresent(emailAddress -> {
                            // The value is moved as it is, so a single string stays a string under
                            // the new key and is not wrapped in an array.
                            emailSettingsAttributesObject.remove(TO_ADDRESS);
                            emailSettingsAttributesObject.add(TO_ADDRESSES, emailAddress);
                        }));
    }
}
