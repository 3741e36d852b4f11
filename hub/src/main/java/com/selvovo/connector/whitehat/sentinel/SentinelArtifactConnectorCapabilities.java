/*
 * Declares the connector-level capability that authentication and validation of a WhiteHat
 * Sentinel repository are separate steps.
 */
package com.selvovo.connector.whitehat.sentinel;

import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;

public class SentinelArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
