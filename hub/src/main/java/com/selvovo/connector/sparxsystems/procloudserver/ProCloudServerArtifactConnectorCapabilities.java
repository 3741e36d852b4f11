/*
 * Reports connector-wide capabilities, stating that authentication and repository validation are
 * supported as separate steps.
 */
package com.selvovo.connector.sparxsystems.procloudserver;

import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;

public class ProCloudServerArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }
}
