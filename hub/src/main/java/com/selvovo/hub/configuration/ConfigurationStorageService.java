package com.selvovo.hub.configuration;

public interface ConfigurationStorageService {

    /**
     * @return the configuration as a string, including secrets
     */
    public String retrieve();

    /**
     * @param configuration
     *            the body of the configuration, including secrets
     */
    public void update(String configuration);
}
