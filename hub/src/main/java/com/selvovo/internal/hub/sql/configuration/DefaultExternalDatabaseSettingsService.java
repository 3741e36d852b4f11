/*
 * Reads, validates and saves the connection settings for an external database, keeping the
 * password in the credentials store apart from the other fields. Reads turn the stored model into
 * ExternalDatabaseSettings, taking the password from the credentials store when the model has none
 * and filling in a one-hour backoff interval when none was saved. Saving validates twice,
 * test-writes the credentials store, then hands the current and new settings to the transfer
 * service. The transfer service's callback persists the new settings and then runs the caller's
 * task.
 */
package com.selvovo.internal.hub.sql.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.security.Credentials;
import com.selvovo.hub.security.CredentialsStorageService;
import com.selvovo.hub.sql.DatabaseExecutorService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseTransferService;
import com.selvovo.hub.storage.exceptions.InaccessibleDatabaseConnectionSettingsException;

import java.net.URI;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultExternalDatabaseSettingsService implements ExternalDatabaseSettingsService {
    /**
     * Password key in the credentials store; the settings model this class writes never carries a
     * password.
     */
    static final String CREDENTIALS_KEY = "externalDatabaseConnection";
    static final String TEST_KEY = "testValue";
    static final Duration DEFAULT_BACKOFF_INTERVAL = Duration.create(1, TimeUnit.HOURS);

    private final CredentialsStorageService credentialsStorage;
    private final DatabaseExecutorService executorService;
    private final ExternalDatabaseSettingsStorageService settingsStorage;
    private final ExternalDatabaseTransferService transferService;
    private final ExternalDatabaseSettingsValidator externalDatabaseSettingsValidator;

    @Autowired
    public DefaultExternalDatabaseSettingsService(ExternalDatabaseSettingsStorageService settingsStorage,
            DatabaseExecutorService executorService, ExternalDatabaseTransferService transferService,
            CredentialsStorageService credentialsStorage,
            ExternalDatabaseSettingsValidator externalDatabaseSettingsValidator) {
        this.executorService = checkNotNull(executorService);
        this.transferService = checkNotNull(transferService);
        this.credentialsStorage = checkNotNull(credentialsStorage);
        this.settingsStorage = checkNotNull(settingsStorage);
        this.externalDatabaseSettingsValidator = checkNotNull(externalDatabaseSettingsValidator);
    }

    @Override
    public ExternalDatabaseSettings retrieve() {
        // With no stored settings this answers with internal-database settings instead of an empty
        // value, so callers always receive an object.
        return settingsStorage.retrieve()
            .map(settings -> toSettings(settings, false))
            .orElse(ExternalDatabaseSettings.createForInternalDatabase());
    }

    @Override
    public Optional<ExternalDatabaseSettings> retrieveTransferTarget() {
        // Unlike retrieve, an absent target stays empty, and a present one is marked as an
        // automatic target by passing true to toSettings.
        return settingsStorage.retrieveTarget()
            .map(settings -> toSettings(settings, true));
    }

    @Override
    public void deleteTransferTarget() {
        settingsStorage.deleteTarget();
    }

    @Override
    public void store(ExternalDatabaseSettings settings, Runnable afterTransferTask) {
        checkNotNull(settings, "Must provide settings.");
        // Two validations run in turn, the settings' own and then the injected validator's; the
        // first error stops the call with a ValidationException before anything is written.
        ValidationStatus status = settings.validate();
        if (status.isError()) {
            throw new ValidationException(status);
        }
        status = externalDatabaseSettingsValidator.validate(settings);
        if (status.isError()) {
            throw new ValidationException(status);
        }

        // A throwaway credential write makes a failing credentials store stop this call before the
        // transfer starts, instead of inside the callback after data has moved.
        checkCanStoreCredentials();

        ExternalDatabaseSettings currentSettings = retrieve();
        // Nothing is persisted here directly: the new settings are saved only when the transfer
        // service runs this callback, and the caller's task runs after that save.
        transferService.transfer(currentSettings, settings, () -> {
            storeSettings(settings);
            afterTransferTask.run();
        });
    }

    @Override
    public void validateConfiguredSettingsAreAccessible() {
        // Any exception from reading the stored settings is rethrown wrapped, so callers see one
        // exception type.
        try {
            settingsStorage.readSettings();
        } catch (Exception e) {
            throw new InaccessibleDatabaseConnectionSettingsException(e);
        }
    }

    private void storeSettings(ExternalDatabaseSettings settings) {
        // Model and password are written in one exclusive executor task; with no password in the
        // settings, the credentials store is left untouched.
        executorService.executeExclusively(() -> {
            settingsStorage.store(toSettingsModel(settings), settings.isExternalDatabaseInUse());
            settings.getPassword().ifPresent(this::storePassword);
        });
    }

    private ExternalDatabaseSettings toSettings(ExternalDatabaseSettingsModel model, boolean isAutomaticTarget) {
        // A null url becomes an empty string, since URI.create rejects null; username, pool size
        // and timeouts stay empty when the model holds null.
        return ExternalDatabaseSettings.createForExternalDatabase(
                URI.create(Strings.nullToEmpty(model.url)),
                Optional.ofNullable(model.username),
                retrievePassword(model.password),
                retrieveDatabaseBackoffInterval(model.databaseBackoffInterval),
                Optional.ofNullable(model.maximumPoolSize),
                Optional.ofNullable(model.connectionTimeout),
                Optional.ofNullable(model.validationTimeout),
                isAutomaticTarget);

    }

    private ExternalDatabaseSettingsModel toSettingsModel(ExternalDatabaseSettings settings) {
        ExternalDatabaseSettingsModel model = new ExternalDatabaseSettingsModel();
        settings.getLocation().ifPresent(location -> model.url = location.toString());
        settings.getUsername().ifPresent(username -> model.username = username);
        settings.getDatabaseBackoffInterval().ifPresent(databaseBackoffInterval ->
                model.databaseBackoffInterval = databaseBackoffInterval
        );
        settings.getMaximumPoolSize().ifPresent(maximumPoolSize -> model.maximumPoolSize = maximumPoolSize);
        settings.getConnectionTimeout().ifPresent(connectionTimeout -> model.connectionTimeout = connectionTimeout);
        settings.getValidationTimeout().ifPresent(validationTimeout -> model.validationTimeout = validationTimeout);
        return model;
    }

    private Optional<String> retrievePassword(@Nullable String password) {
        // A password kept in the model takes precedence; otherwise the one under CREDENTIALS_KEY
        // is used, and the result is empty when neither exists.
        if (password != null) {
            return Optional.of(password);
        }
        return credentialsStorage.retrieve(CREDENTIALS_KEY).map(Credentials::getPassword);
    }

    private void storePassword(String password) {
        credentialsStorage.store(CREDENTIALS_KEY, Credentials.createCredentials(password));
    }

    private Optional<Duration> retrieveDatabaseBackoffInterval(@Nullable Duration databaseBackoffInterval) {
        // Never empty: a stored null becomes DEFAULT_BACKOFF_INTERVAL, one hour.
        if (databaseBackoffInterval != null) {
            return Optional.of(databaseBackoffInterval);
        }
        return Optional.of(DEFAULT_BACKOFF_INTERVAL);
    }

    private void checkCanStoreCredentials() {
        credentialsStorage.store(TEST_KEY, Credentials.createCredentials(UUID.randomUUID().toString()));
    }
}
