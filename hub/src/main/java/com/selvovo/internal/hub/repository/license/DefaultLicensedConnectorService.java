/*
 * Decides whether a connector kind is licensed or licensable, using the installed licenses,
 * licensed feature data and an injected set of licensable kinds. Both public checks pass through
 * evaluateConnector, which rejects a null kind and answers false whenever no license is installed.
 * A kind is licensable when it is already licensed, or when it is in the licensable set and no
 * connector-restrictions data lists it. When the license-all-licensable feature is licensed,
 * isLicensed widens to the licensable check.
 */
package com.selvovo.internal.hub.repository.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.repository.license.ConnectorRestrictions;
import com.selvovo.hub.repository.license.LicensableConnectors;
import com.selvovo.hub.repository.license.LicensedConnectorService;
import com.selvovo.hub.repository.license.LicensedConnectors;
import com.selvovo.hub.repository.license.RepositoryFeatures;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultLicensedConnectorService implements LicensedConnectorService {
	private final LicensedFeatureService licensedFeatureService;
	private final LicenseService licenseService;
	private final Set<String> licensableConnectors;

	@Inject
	DefaultLicensedConnectorService(LicenseService licenseService, LicensedFeatureService licensedFeatureService,
			@LicensableConnectors Set<String> licensableConnectors) {
		this.licenseService = checkNotNull(licenseService);
		this.licensedFeatureService = checkNotNull(licensedFeatureService);
		this.licensableConnectors = checkNotNull(licensableConnectors);
	}

	@Override
	public boolean isLicensed(String connectorKind) {
		// With license-all-licensable on, every licensable kind counts as licensed, so the wider
		// check replaces the plain CONNECTORS lookup.
		return hasLicenseAllLicensable() ? isLicensable(connectorKind)
				: evaluateConnector(connectorKind, this::isConnectorLicensed);
	}

	@Override
	public boolean isLicensable(String connectorKind) {
		return evaluateConnector(connectorKind, this::isConnectorLicensable);
	}

	private boolean isConnectorLicensed(String connectorKind) {
		// If no CONNECTORS feature data is present, every kind is treated as enabled; the
		// no-license case has already returned false in evaluateConnector.
		return getLicensedConnectorsData().map(c -> c.isEnabled(connectorKind)).orElse(true);
	}

	private boolean isConnectorLicensable(String connectorKind) {
		// The licensed test comes first, so a kind that is licensed is never checked against the
		// restrictions.
		return isConnectorLicensed(connectorKind)
				|| (licensableConnectors.contains(connectorKind) && isConnectorPermissible(connectorKind));
	}

	private boolean isConnectorPermissible(String connectorKind) {
		// Looks for features whose id matches the connector-restrictions id and casts any data
		// present to ConnectorRestrictions. The kind is denied if any restricted set contains it,
		// and permitted when there is no such feature or data.
		return !licensedFeatureService.list().stream()
				.filter(f -> RepositoryFeatures.CONNECTOR_RESTRICTIONS.getId().equals(f.getId()))
				.map(f -> licensedFeatureService.getLicensedFeatureData(f)).flatMap(Optional::stream)
				.map(ConnectorRestrictions.class::cast).map(data -> data.getRestrictedConnectors())
				.anyMatch(connectors -> connectors.contains(connectorKind));
	}

	private boolean evaluateConnector(String connectorKind, Predicate<String> predicate) {
		checkNotNull(connectorKind, "Must provide a connectorKind");

		// An empty license list short-circuits before the predicate, so no feature data is read.
		if (hasNoLicense()) {
			return false;
		}

		return predicate.test(connectorKind);
	}

	private boolean hasNoLicense() {
		return licenseService.list().isEmpty();
	}

	private Optional<LicensedConnectors> getLicensedConnectorsData() {
		return licensedFeatureService.getLicensedFeatureData(RepositoryFeatures.CONNECTORS);
	}

	private boolean hasLicenseAllLicensable() {
		return licensedFeatureService.isLicensed(RepositoryFeatures.LICENSE_ALL_LICENSABLE);
	}

}
