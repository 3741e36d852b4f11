package com.selvovo.hub.repository.license;

/**
 * Answers, for each connector kind, whether it is licensed and whether it is licensable.
 */
public interface LicensedConnectorService {

	boolean isLicensed(String connectorKind);

	boolean isLicensable(String connectorKind);
}
