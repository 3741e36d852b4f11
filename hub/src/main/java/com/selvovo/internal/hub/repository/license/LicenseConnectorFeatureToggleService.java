/*
 * Copies licensed connector toggle features into JVM system properties whenever configuration
 * changes. Each run first removes every system property whose name starts with the toggle prefix.
 * It then sets the value "true" under the id of each listed feature that is both a connector
 * toggle and licensed. Clearing must come first so that toggles which are no longer licensed do
 * not remain set.
 */
package com.selvovo.internal.hub.repository.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.repository.license.ConnectorFeatureToggle;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Applies feature toggles when a configuration change occurs
 */
@Component
public class LicenseConnectorFeatureToggleService implements ConfigurationChangeListener {
	public static final String CONNECTOR_TOGGLE_PREFIX = "connector.toggle.";
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	LicenseConnectorFeatureToggleService(LicensedFeatureService licensedFeatureService) {
		this.licensedFeatureService = checkNotNull(licensedFeatureService);
	}

	@Override
	public void configurationChanged() {
		applyFeatureToggles();
	}

	/**
	 * Clear all feature toggles, and then add the feature toggles from the current configuration
	 */
	void applyFeatureToggles() {
		clearExistingFeatureToggles();
		addCurrentFeatureToggles();
	}

	private void addCurrentFeatureToggles() {
		licensedFeatureService.list().stream().filter(ConnectorFeatureToggle::isConnectorToggle)
				.filter(licensedFeatureService::isLicensed).forEach(this::applyConnectorFeatureToggle);
	}

	private void clearExistingFeatureToggles() {
		// The key set is copied before streaming, because clearing properties while iterating the
		// live set would modify it mid-stream.
		ImmutableSet.copyOf(System.getProperties().keySet()).stream().map(k -> k.toString())
				.filter(featureToggleSystemPropertyPredicate()).forEach(System::clearProperty);
	}

	private Predicate<String> featureToggleSystemPropertyPredicate() {
		return systemPropertyName -> systemPropertyName.startsWith(CONNECTOR_TOGGLE_PREFIX);
	}

	private void applyConnectorFeatureToggle(LicensedFeature<?> featureToggle) {
		// The property name is the feature id unchanged, and the value is the string true.
		System.setProperty(featureToggle.getId(), Boolean.TRUE.toString());
	}

}
