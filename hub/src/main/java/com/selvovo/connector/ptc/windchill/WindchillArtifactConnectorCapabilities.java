/*
 * Inherits every connector capability default from the base operation and overrides nothing.
 */
package com.selvovo.connector.ptc.windchill;

import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;

public class WindchillArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
}
