package com.selvovo.internal.hub.settings;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.google.common.collect.ArrayListMultimap;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsConfigurationTypeConfiguration;
import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;
import com.selvovo.hub.settings.HubSettingsFields;
import com.selvovo.internal.hub.configuration.ConfigurationGeneration;
import com.selvovo.internal.hub.configuration.ConfigurationGenerationProvider;
import com.selvovo.internal.hub.configuration.DefaultConfigurationTypeService;

import java.lang.reflect.Constructor;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Hub settings (part 010) stored through the configuration write path of a transaction: defaults
 * when nothing is stored, the unused schedule value dropped on save, and the conditional and cron
 * validation rules.
 */
class HubSettingsPersistenceRulesTest {

    private ConfigurationManagementService configuration;
    private DefaultHubSettingsService service;

    @BeforeEach
    void openTransactionOnEmptyConfiguration() throws Exception {
        // Nothing is stored, so retrieval must fall back to defaults.
        Configuration stored = new Configuration(Set.of(), ArrayListMultimap.create());
        // The generation is fixed at 1, and load and reload return the same one, so a reload never
        // sees newer data.
        ConfigurationGeneration generation = new ConfigurationGeneration() {
            @Override
            public long getGeneration() {
                return 1;
            }

            @Override
            public Configuration getConfiguration() {
                return stored.mutableCopy();
            }
        };
        ConfigurationGenerationProvider provider = new ConfigurationGenerationProvider() {
            @Override
            public ConfigurationGeneration load() {
                return generation;
            }

            @Override
            public ConfigurationGeneration reload() {
                return generation;
            }
        };
        // the transaction-scoped service is package-private in the configuration package
        Constructor<?> constructor = Class
                .forName("com.selvovo.internal.hub.configuration.TransactionScopedConfigurationManagementService")
                .getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        // The mocked integrity constraints do nothing, so no cross-configuration checks run.
        configuration = (ConfigurationManagementService) constructor.newInstance(
                new DefaultConfigurationTypeService(
                        Set.of(new HubSettingsConfigurationTypeConfiguration().hubSettingsConfigurationType())),
                mock(ConfigurationIntegrityConstraints.class), provider);
        // The service writes through the transaction-scoped configuration, so stored() sees its
        // saves.
        service = new DefaultHubSettingsService(configuration);
    }

    /**
     * Expects at least one stored settings object and fails on an empty list.
     */
    private HubSettings stored() {
        return configuration.getConfigurationPersistenceService(HubSettings.class).list().get(0);
    }

    @Test
    void savingWithCronDropsTheIntervalAndRetrievalRefillsEmptyFieldsFromDefaults() {
        HubSettings defaults = service.retrieveSettings();
        // Retrieving defaults does not store them.
        assertThat(configuration.getConfigurationPersistenceService(HubSettings.class).list()).isEmpty();
        assertThat(defaults.getAttribute(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD))
                .isEqualTo(RepeatMethod.TIME_INTERVAL.toValueWithLabel());

        // Only change detection switches to cron. Full scan keeps its default interval method even
        // though a cron is given for it.
        service.updateSettings(defaults.copy()
                .setAttribute(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD,
                        RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel())
                .setAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD, "0 0/5 * * * ?")
                .setAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD, "0 0 1 * * ?").create());

        // The interval of a cron-scheduled schedule is dropped on save.
        assertThat(stored().getAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL)).isNull();
        assertThat(stored().getAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD)).isEqualTo("0 0/5 * * * ?");
        // full scan still repeats by interval, so its cron is not kept
        assertThat(stored().getAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD)).isNull();
        // Full scan's interval is kept, since that schedule still repeats by interval.
        assertThat(stored().getAttribute(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL)).isNotNull();

        HubSettings retrieved = service.retrieveSettings();
        // Retrieval refills the dropped interval from the defaults.
        assertThat(retrieved.getAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL))
                .isEqualTo(defaults.getAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL));
        // The save stored exactly one object, and retrieval adds none.
        assertThat(configuration.getConfigurationPersistenceService(HubSettings.class).list()).hasSize(1);
    }

    @Test
    void missingScheduleValueAndMalformedCronAreRefused() {
        HubSettings defaults = service.retrieveSettings();

        // A cron repeat method without a cron fails, and so does an interval method without an
        // interval.
        assertThatThrownBy(() -> service.updateSettings(defaults.copy()
                .setAttribute(HubSettingsFields.FULL_SCAN_REPEAT_METHOD,
                        RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel())
                .create())).isInstanceOf(ValidationException.class)
                        .hasMessageContaining("Full Scan Cron must be specified.");
        assertThatThrownBy(() -> service.updateSettings(defaults.copy()
                .setAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL, null).create()))
                        .isInstanceOf(ValidationException.class)
                        .hasMessageContaining("Change Detection Interval must be specified.");
        // a cron is parsed even when the repeat method does not use it
        assertThatThrownBy(() -> service.updateSettings(defaults.copy()
                .setAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD, "every five minutes").create()))
                        .isInstanceOf(ValidationException.class)
                        .hasMessageContaining("Invalid change detection cron expression: every five minutes");
        // Refused updates store nothing.
        assertThat(configuration.getConfigurationPersistenceService(HubSettings.class).list()).isEmpty();
    }
}
