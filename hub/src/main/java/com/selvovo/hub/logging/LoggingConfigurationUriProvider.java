/*
 * Supplies the configuration URIs to load for a given log level.
 */
package com.selvovo.hub.logging;

import java.net.URI;
import java.util.List;

public interface LoggingConfigurationUriProvider {

	List<URI> getConfigurationUris(LogLevel logLevel);

}
