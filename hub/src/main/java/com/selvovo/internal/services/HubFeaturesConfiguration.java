/*
 * Registers fourteen HubFeatures constants as LicensedFeature beans, one per method. All share the
 * type LicensedFeature<?>, so code that injects one of them by type alone is ambiguous and needs a
 * collection or a bean name.
 */
package com.selvovo.internal.services;

import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.services.license.HubFeatures;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HubFeaturesConfiguration {

	/**
	 * Spring names each bean after its method, so renaming any method here changes the bean name
	 * that any lookup by name would use.
	 */
	@Bean LicensedFeature<?> cangeDetectionCron() {
		return HubFeatures.CHANGE_DETECTION_CRON;
	}

	@Bean LicensedFeature<?> conditionalFieldFlow() {
		return HubFeatures.CONDITIONAL_FIELD_FLOW;
	}

	@Bean LicensedFeature<?> configurationImport() {
		return HubFeatures.CONFIGURATION_IMPORT;
	}

	@Bean LicensedFeature<?> cookieScriptAuthenticator() {
		return HubFeatures.COOKIE_SCRIPT_AUTHENTICATOR;
	}

	@Bean LicensedFeature<?> fieldConflictResolution() {
		return HubFeatures.FIELD_CONFLICT_RESOLUTION;
	}

	@Bean LicensedFeature<?> finalUpdate() {
		return HubFeatures.FINAL_UPDATE;
	}

	@Bean LicensedFeature<?> integrationLandscapeDiagram() {
		return HubFeatures.INTEGRATION_LANDSCAPE_DIAGRAM;
	}

	@Bean LicensedFeature<?> repositoryCollectionInternalTypes() {
		return HubFeatures.REPOSITORY_COLLECTION_INTERNAL_TYPES;
	}

	@Bean LicensedFeature<?> showUnlicensedConnectors() {
		return HubFeatures.SHOW_UNLICENSED_CONNECTORS;
	}

	@Bean LicensedFeature<?> showUnlicensedIntegrationStyles() {
		return HubFeatures.SHOW_UNLICENSED_INTEGRATION_STYLES;
	}

	@Bean LicensedFeature<?> timeTrackingArtifactType() {
		return HubFeatures.TIME_TRACKING_ARTIFACT_TYPES;
	}

	@Bean LicensedFeature<?> workitemTreatmentForContainers() {
		return HubFeatures.WORKITEM_TREATMENT_FOR_CONTAINERS;
	}

	/**
	 * New features are added by another method of the same shape returning the matching
	 * HubFeatures constant.
	 */
	@Bean LicensedFeature<?> cloudOemBranding() {
		return HubFeatures.CLOUD_OEM_BRANDING;
	}

	@Bean LicensedFeature<?> integrationArtifactObserver() {
		return HubFeatures.INTEGRATION_ARTIFACT_OBSERVER;
	}

}
