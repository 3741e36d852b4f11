/*
 * Checks external database settings in stages and returns the first status that has an error.
 * First the settings check themselves, then a separate settings validator runs; only if the
 * external database is in use is a temporary Hikari pool built, its configuration validated, and a
 * real connection opened. That connection is validated, and also checked for transfer when
 * requested. Secrets in the settings are registered with the masking contributor before any stage
 * runs.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsDiagnosticService;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidationService;
import com.selvovo.hub.transaction.DatabaseBackoffService;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultExternalDatabaseSettingsDiagnosticService
        implements ExternalDatabaseSettingsDiagnosticService {

    private final ExternalDatabaseSettingsToHikariConfigConverter settingsConverter;

    private final DatabaseSettingsValidationService settingsValidationService;

    private final TemporarySecretMaskingContributor temporarySecretMaskingContributor;

    private final ExternalDatabaseSettingsValidator externalDatabaseSettingsValidator;

    private final DatabaseBackoffService databaseBackoffService;

    @Inject
    public DefaultExternalDatabaseSettingsDiagnosticService(ExternalDatabaseSettingsToHikariConfigConverter settingsConverter,
            DatabaseSettingsValidationService settingsValidationService,
            TemporarySecretMaskingContributor temporarySecretMaskingContributor,
            ExternalDatabaseSettingsValidator externalDatabaseSettingsValidator, DatabaseBackoffService databaseBackoffService) {
        this.settingsConverter = settingsConverter;
        this.settingsValidationService = settingsValidationService;
        this.temporarySecretMaskingContributor = temporarySecretMaskingContributor;
        this.externalDatabaseSettingsValidator = externalDatabaseSettingsValidator;
        this.databaseBackoffService = databaseBackoffService;
    }

    @Override
    public ValidationStatus validateExternalDatabaseSettings(ExternalDatabaseSettings settings, boolean validateForTransfer) {
        Preconditions.checkNotNull(settings, "Must provide a settings");
        // Registered before validation, so the stages below run with these secrets already known
        // to the masking contributor.
        temporarySecretMaskingContributor.addTemporarySecrets(settings);

        return doValidateExternalDatabaseSettings(settings, validateForTransfer);
    }

    /**
     * Each stage returns as soon as its status holds an error, so later stages never run on
     * settings that failed earlier.
     */
    private ValidationStatus doValidateExternalDatabaseSettings(ExternalDatabaseSettings settings, boolean validateForTransfer) {
        ValidationStatus status = settings.validate();
        if (status.isError()) {
            return status;
        }

        // This replaces the status from settings.validate(); from here on, results merge into the
        // validator's status.
        status = externalDatabaseSettingsValidator.validate(settings);
        if (status.isError()) {
            return status;
        }

        // Without an external database in use, no connection is attempted and the validator's
        // status is returned.
        if (settings.isExternalDatabaseInUse()) {
            // try-with-resources closes the temporary pool and its connections on every path,
            // including early returns.
            try (HikariDataSource dataSource = createDataSourceFrom(settings)) {
                validateDataSource(dataSource, status);
                if (status.isError()) {
                    return status;
                }
                validateConnection(dataSource, status, validateForTransfer);
            }
        }

        return status;
    }

	HikariDataSource createDataSourceFrom(ExternalDatabaseSettings databaseSettings) {
        final HikariConfig config = settingsConverter.toHikariConfig(databaseSettings);
        // A positive initialization-fail timeout of 1 ms makes pool start-up try a first
        // connection and throw if it cannot get one within that time, instead of waiting.
        config.setInitializationFailTimeout(1);

        // The no-argument constructor leaves the pool unstarted until the first getConnection, so
        // validate() below checks configuration without connecting.
        final HikariDataSource dataSource = new HikariDataSource();
        config.copyStateTo(dataSource);
        return dataSource;
    }

    private void validateDataSource(HikariDataSource dataSource, ValidationStatus status) {
        try {
            // HikariConfig.validate reports invalid settings by throwing; those exceptions become
            // errors in the shared status.
            dataSource.validate();
        } catch (IllegalArgumentException | IllegalStateException e) {
            status.addError(MessageFormat.format("Data source validation failed: {0}", e.getMessage()), e);
        }
    }

    /**
     * Both general and transfer checks use the same connection, and their results merge into the
     * caller's status.
     */
    private void validateConnection(HikariDataSource dataSource, ValidationStatus status, boolean validateForTransfer) {
        databaseBackoffService.executeWithoutBackoff(() -> {
            try (Connection connection = dataSource.getConnection()) {
                // abortBackoff is called only after a connection has been obtained.
                databaseBackoffService.abortBackoff();
                status.merge(settingsValidationService.validate(connection));

                if (validateForTransfer) {
                    status.merge(settingsValidationService.validateBeforeTransfer(connection));
                }
            } catch (SQLException e) {
                status.addError(MessageFormat.format("Unable to connect to the database: {0}", e.getMessage()), e);
            }
        });
    }
}
