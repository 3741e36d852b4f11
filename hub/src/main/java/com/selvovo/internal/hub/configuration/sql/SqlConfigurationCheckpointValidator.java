/*
 * Stops startup when the stored configuration was serialized in a version older than a required
 * checkpoint. For a given data source it builds a storage service over an executor made for that
 * source and reads the stored configuration. If the configuration is non-empty, it asks the
 * serialization service for the version and compares it numerically with the checkpoint. An SQL
 * failure anywhere in the read's cause chain counts as no configuration and passes. Any other
 * failure propagates.
 */
package com.selvovo.internal.hub.configuration.sql;

import com.google.common.base.Throwables;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.ConfigurationCheckpointValidator;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.sql.SqlOperationExecutorFactory;

import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
class SqlConfigurationCheckpointValidator implements ConfigurationCheckpointValidator {

    /**
     * Injected collaborators; the executor factory and statements are only used to build a storage
     * service for each data source checked.
     */
    private final ConfigurationSerializationService configurationSerializationService;
    private final SqlOperationExecutorFactory sqlOperationExecutorFactory;
    private final SqlConfigurationStorageStatements sqlConfigurationStorageStatements;

    @Inject
    SqlConfigurationCheckpointValidator(ConfigurationSerializationService configurationSerializationService,
            SqlOperationExecutorFactory sqlOperationExecutorFactory,
            SqlConfigurationStorageStatements sqlConfigurationStorageStatements) {
        this.configurationSerializationService = configurationSerializationService;
        this.sqlOperationExecutorFactory = sqlOperationExecutorFactory;
        this.sqlConfigurationStorageStatements = sqlConfigurationStorageStatements;
    }

    @Override
    public void validateConfigurationNotOlderThanCheckpoint(DataSource dataSource) throws ValidationException {
        // Created per call so reads go to the data source passed in, not to whichever source the
        // injected storage service uses.
        SqlConfigurationStorageService storageService = new SqlConfigurationStorageService(
                sqlOperationExecutorFactory.create(dataSource), sqlConfigurationStorageStatements);

        Optional<String> configuration = retrieveConfigurationSafely(storageService);

        // The storage service returns an empty string when no row exists, so absent and empty both
        // skip the version check.
        if (configuration.isPresent() && !configuration.get().isEmpty()) {
            validateConfigurationVersion(configuration.get());
        }
    }

    private Optional<String> retrieveConfigurationSafely(SqlConfigurationStorageService storageService) {
        try {
            return Optional.of(storageService.retrieve());
        } catch (Exception e) {
            // The whole cause chain is searched, so an SQLException wrapped at any depth inside a
            // runtime exception is still recognized.
            if (Throwables.getCausalChain(e).stream().anyMatch(SQLException.class::isInstance)) {
                // An SQL failure while reading is treated as no stored configuration.
                return Optional.empty();
            } else {
                // Anything without an SQL cause propagates unchanged; the try body throws only
                // unchecked exceptions, so this rethrow needs no throws clause.
                throw e;
            }
        }
    }

    private void validateConfigurationVersion(String configuration) {
        // A version name that is not a base-ten integer makes parseInt throw
        // NumberFormatException, which nothing here catches.
        ConfigurationVersion version = configurationSerializationService.readConfigurationVersion(configuration);

        // The versions will be numeric. Convert them to integers to compare.
        if (Integer.parseInt(version.getVersionName())
                < Integer.parseInt(ConfigurationVersion.VERSION_21_1_CHECKPOINT.getVersionName())) {
            // Only a strictly smaller version fails; an equal or newer one passes. The builder
            // turns the single message into the thrown exception.
            throw ValidationStatus
                    .builder()
                    .add("Tasktop Integration Hub cannot read the configuration. You must upgrade to version 21.1.x before upgrading to this version.")
                    .toException();
        }
    }
}
