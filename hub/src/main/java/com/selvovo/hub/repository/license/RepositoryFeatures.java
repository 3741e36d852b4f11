/*
 * Holds three licensed-feature constants, each created from an id, a display label and the class
 * of the value it carries: LicensedConnectors, ConnectorRestrictions, or Void for a feature that
 * carries no value.
 */
package com.selvovo.hub.repository.license;

import com.selvovo.hub.license.LicensedFeature;

public class RepositoryFeatures {

	private RepositoryFeatures() {
	}

	public static final LicensedFeature<LicensedConnectors> CONNECTORS = LicensedFeature.create(
			"com.selvovo.services.connectors", "Connectors", LicensedConnectors.class);

	public static final LicensedFeature<ConnectorRestrictions> CONNECTOR_RESTRICTIONS = LicensedFeature.create(
			"com.selvovo.services.connector.restrictions", "Connector Restrictions", ConnectorRestrictions.class);

	public static final LicensedFeature<Void> LICENSE_ALL_LICENSABLE = LicensedFeature.create(
			"com.selvovo.services.connector.license.all.licensable", "License All Licensable Connectors", Void.class);

}
