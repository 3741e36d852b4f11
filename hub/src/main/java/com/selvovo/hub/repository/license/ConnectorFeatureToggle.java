/*
 * Builds and recognizes licensed features that are marked as connector toggles only by the id
 * prefix connector.toggle. in their id. createConnectorToggle formats such ids, and
 * isConnectorToggle checks for that prefix.
 */
package com.selvovo.hub.repository.license;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicensedFeature;

import java.text.MessageFormat;

/**
 * Creates {@link LicensedFeature}s that can be toggled on or off for a particular connector.
 */
public class ConnectorFeatureToggle {
	private ConnectorFeatureToggle() {
	}

	public static LicensedFeature<Void> createConnectorToggle(String connectorKind, String toggleId, String label) {
		Preconditions.checkNotNull(connectorKind, "Must provide a connectorKind");
		Preconditions.checkNotNull(toggleId, "Must provide a toggleId");

		// For connectorKind git and toggleId sync, the id is connector.toggle.git.sync.
		String id = MessageFormat.format("{0}{1}.{2}", "connector.toggle.", connectorKind, toggleId);
		return LicensedFeature.create(id, label, Void.class);
	}

	public static boolean isConnectorToggle(LicensedFeature<?> feature) {
		return Preconditions.checkNotNull(feature, "Must provide a feature").getId().startsWith("connector.toggle.");
	}
}
