/*
 * Supplies a HikariCP pool configuration built from the external database settings, or nothing
 * when the internal database should be used. Each call first refreshes the masking filter and then
 * reads the current settings. It converts them only when an external database is configured and
 * its settings pass validation.
 */
package com.selvovo.internal.hub.sql.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsService;
import com.selvovo.hub.sql.datasource.HikariConfigProvider;
import com.zaxxer.hikari.HikariConfig;

import java.text.MessageFormat;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultHikariConfigProvider implements HikariConfigProvider {
    private final ExternalDatabaseSettingsToHikariConfigConverter settingsConverter;
    private final ExternalDatabaseSettingsService settingsService;
    private final ExternalDatabaseSettingsMaskingContributor maskingContributor;
    private final Logger logger;

    @Autowired
    public DefaultHikariConfigProvider(ExternalDatabaseSettingsToHikariConfigConverter settingsConverter,
            ExternalDatabaseSettingsService settingsService,
            ExternalDatabaseSettingsMaskingContributor maskingContributor) {
        // The public constructor uses this class's own logger; the package-level one lets any
        // logger be passed in.
        this(settingsConverter, settingsService, maskingContributor,
                LoggerFactory.getLogger(DefaultHikariConfigProvider.class));
    }

    DefaultHikariConfigProvider(ExternalDatabaseSettingsToHikariConfigConverter settingsConverter,
            ExternalDatabaseSettingsService settingsService,
            ExternalDatabaseSettingsMaskingContributor maskingContributor, Logger logger) {
        this.settingsConverter = checkNotNull(settingsConverter);
        this.settingsService = checkNotNull(settingsService);
        this.maskingContributor = checkNotNull(maskingContributor);
        this.logger = checkNotNull(logger);
    }

    @Override
    public Optional<HikariConfig> get() {
        // Runs on every call, even when the internal database ends up being used.
        maskingContributor.updateFilter();
        ExternalDatabaseSettings settings = settingsService.retrieve();
        // An empty result means the internal database. It is returned when no external database is
        // configured, and also when the external settings fail validation, the latter with a
        // warning carrying the validation message.
        if (settings.isExternalDatabaseInUse()) {
            ValidationStatus status = settings.validate();
            if (!status.isError()) {
                logger.debug(MessageFormat.format("Using external database configuration: {0}",
                        settings.getLocation().get()));
                return Optional.of(settingsConverter.toHikariConfig(settings));
            }
            logger.warn(MessageFormat.format(
                    "External database settings are invalid. Falling Back to internal database.\n{0}",
                    status.getMessage()));
        }
        return Optional.empty();
    }
}
