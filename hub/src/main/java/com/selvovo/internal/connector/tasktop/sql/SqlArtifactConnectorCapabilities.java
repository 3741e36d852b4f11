package com.selvovo.internal.connector.tasktop.sql;

import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;

/**
 * Standard Connector capabilities.
 */
public class SqlArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	/**
	 * The connector reports that it has no secure-connection support.
	 */
	@Override
	protected boolean supportsSecureConnection() {
		// Secure connections are not supported for JDBC.
		return false;
	}
}
