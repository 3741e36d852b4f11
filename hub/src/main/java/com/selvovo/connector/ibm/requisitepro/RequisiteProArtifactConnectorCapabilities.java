/*
 * Reports to the connector framework that RequisitePro artifacts have no profiles, and that
 * authentication and validation happen as distinct steps.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;

public class RequisiteProArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsArtifactProfiles() {
		return false;
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
