/*
 * Checks that configuration in the given data source is not older than a checkpoint; otherwise
 * throws ValidationException.
 */
package com.selvovo.hub.configuration;

import com.selvovo.artifacts.exceptions.ValidationException;

import javax.sql.DataSource;

public interface ConfigurationCheckpointValidator {

    void validateConfigurationNotOlderThanCheckpoint(DataSource configurationDataSource)
            throws ValidationException;

}
