package com.selvovo.hub.configuration;

/**
 * Service to be used to extract the current live configuration state as a single managed configuration value.
 */
public interface ConfigurationExportService {

    /**
     * Retrieves a copy of the configuration that is:
     * <ul>
     * <li>consistent as a data set (i.e. there should be no cross-references)</li>
     * <li>consistent as a reflection of the current live configuration</li>
     * </ul>
     *
     * @return the body of the configuration
     */
    public String export();
}
