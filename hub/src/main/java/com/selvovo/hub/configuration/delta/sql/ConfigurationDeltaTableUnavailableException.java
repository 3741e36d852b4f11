package com.selvovo.hub.configuration.delta.sql;

/**
 * Indicates that the configuration store needs to be upgraded before it is available for access.
 */
public class ConfigurationDeltaTableUnavailableException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
