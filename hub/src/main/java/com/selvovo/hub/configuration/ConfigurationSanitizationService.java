/*
 * Contract that produces a sanitized Configuration from a given Configuration.
 */
package com.selvovo.hub.configuration;

import com.selvovo.hub.configuration.spi.Configuration;

public interface ConfigurationSanitizationService {

    Configuration sanitize(Configuration configuration);
}
