package com.selvovo.hub.logging;

import static com.selvovo.hub.systemproperties.SystemPropertyKey.booleanProperty;
import static com.selvovo.hub.systemproperties.SystemPropertyKey.stringProperty;

import com.selvovo.hub.systemproperties.SystemPropertyKey;

/** Dumping ground class for logging related constants etc. **/
public class LoggingServices {

	private LoggingServices() {
	}

	/**
	 * The system property that can be used to set the log4j configuration file's location.
	 */
	public static final SystemPropertyKey<String> SYSTEM_PROPERTY_CONFIGURATION = stringProperty(
			"log4j.configuration");

	/**
	 * Location of the configuration applied when verbose logging is on.
	 */
	public static final SystemPropertyKey<String> SYSTEM_PROPERTY_CONFIGURATION_VERBOSE = stringProperty(
			"log4j.configuration.verbose");

	/**
	 * Location of extra configuration added on top of the base one.
	 */
	public static final SystemPropertyKey<String> SYSTEM_PROPERTY_CONFIGURATION_EXTRA = stringProperty(
			"log4j.configuration.extra");

	/**
	 * Boolean flag read as a system property.
	 */
	public static final SystemPropertyKey<Boolean> SYSTEM_PROPERTY_TASKTOP_TROUBLESHOOTING_MODE = booleanProperty(
			"tasktop.troubleshooting.mode");

}
