/*
 * Declares two Spring beans that define configuration types: script models, labelled Extension,
 * and key-value stores. Each type is bound to its entity class and a fixed type id.
 */
package com.selvovo.internal.hub.scripting;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ScriptingConfigurationTypeConfiguration {
    /**
     * These ids are the keys under which each configuration type is declared, so changing one
     * changes how stored entities of that type are identified.
     */
    private static final String SCRIPT_MODEL_TYPE_ID = "com.selvovo.services.scriptModel";
    private static final String KEY_VALUE_STORE_TYPE_ID = "com.selvovo.services.keyValueStore";

    @Bean
    public ConfigurationType extensionConfigurationType() {
        return ConfigurationType.create(SCRIPT_MODEL_TYPE_ID, "Extension", ScriptModel.class);
    }

    @Bean
    public ConfigurationType keyValueStoreConfigurationType() {
        return ConfigurationType.create(KEY_VALUE_STORE_TYPE_ID, "Key-Value Store", KeyValueStore.class);
    }
}
