package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;

import java.util.Set;

public interface ConnectorDiscoveryService {
	/**
	 * Both lookups check the license first, so an expired or missing license fails them even for a
	 * known connector kind.
	 */
	ArtifactConnector getConnector(String connectorKind)
			throws UnrecognizedConnectorKindException, LicenseExpiredException, NoLicenseConfiguredException;

	Set<ArtifactConnector> getConnectors() throws LicenseExpiredException, NoLicenseConfiguredException;

	/**
	 * Attempt to resolve a requirement for a given connector with the specified value.
	 *
	 * @param connectorKind
	 *            the kind of connector to resolve requirement for.
	 * @param requirement
	 *            the connector requirement to resolve.
	 * @param value
	 *            the value to resolve the requirement with.
	 * @throws UnrecognizedConnectorKindException
	 *             if the connector cannot be located
	 * @throws NoLicenseConfiguredException
	 * @throws LicenseExpiredException
	 */
	<T> void resolveUnsatisfiedRequirement(String connectorKind, ConnectorRequirement<T> requirement, T value)
			throws UnrecognizedConnectorKindException, LicenseExpiredException, NoLicenseConfiguredException;
}
