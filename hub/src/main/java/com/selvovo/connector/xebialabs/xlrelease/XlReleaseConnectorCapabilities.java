package com.selvovo.connector.xebialabs.xlrelease;

import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;

/**
 * Describes the operations supported by the artifact connector and indicates the connector's capabilities.
 * For more information, see the {@link DefineArtifactConnectorCapabilitiesOperation} class-level documentation.
 * 
 * @see DefineArtifactConnectorCapabilitiesOperation
 */
public class XlReleaseConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    /**
     * Artifact profiles are not offered by this connector.
     */
    @Override
    protected boolean supportsArtifactProfiles() {
        return false;
    }

    /**
     * True lets the framework treat authentication and repository validation as separate steps.
     */
    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

}
