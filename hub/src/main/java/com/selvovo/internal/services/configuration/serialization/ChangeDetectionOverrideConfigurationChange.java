/*
 * Migrates integration configurations from version 56 to version 57 by moving each collection
 * pair's change-detection fields into one nested object. The constructor registers the source and
 * target versions with the base class. apply walks every integration element in the model and
 * hands its collectionPairs array to the helper, which edits the pair objects in place.
 * Integrations without that array are left unchanged.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChangeDetectionOverrideConfigurationChange extends VersionedConfigurationChange {

	private static final String COLLECTION_PAIRS = "collectionPairs";
	private static final String CHANGE_DETECTION_OVERRIDE = "changeDetectionOverride";
	private static final String POLLING_OVERRIDE = "pollingOverride";
	private static final String FULL_SCAN_BEHAVIOUR = "fullScanBehaviour";
	private static final String FULL_SCAN_DISABLED = "fullScanDisabled";

	@Inject
	ChangeDetectionOverrideConfigurationChange(ConfigurationModelService configurationModelService) {
		// ConfigurationChanges chains changes by these two versions, and its ImmutableMap builder
		// fails on a duplicate key, so no other change may also use version 56 as its source.
		super(configurationModelService, ConfigurationVersion.V_56, ConfigurationVersion.V_57);
	}

	@Override
	protected void apply(ConfigurationModel configurationModel) {
		JsonArray collectionPairs;
		for (JsonObject integration : configurationModel
				.getConfigurationElements(ConfigurationConstants.INTEGRATION_CONFIGURATION_ID)) {
			// Gson returns null here when the integration has no collectionPairs key.
			collectionPairs = integration.getAsJsonArray(COLLECTION_PAIRS);
			if (collectionPairs != null) {
				wrapChangeDetectionFieldsInOverrideObject(collectionPairs);
			}
		}
	}

	private void wrapChangeDetectionFieldsInOverrideObject(JsonArray collectionPairs) {
		JsonObject collectionPair;
		JsonObject pollingOverride;
		JsonObject fullScanBehaviour;
		JsonPrimitive fullScanDisabled;
		for (JsonElement element : collectionPairs) {
			// getAsJsonObject throws if an entry is not a JSON object, so every collection pair
			// must be an object.
			collectionPair = element.getAsJsonObject();
			pollingOverride = collectionPair.getAsJsonObject(POLLING_OVERRIDE);
			fullScanBehaviour = collectionPair.getAsJsonObject(FULL_SCAN_BEHAVIOUR);
			fullScanDisabled = collectionPair.getAsJsonPrimitive(FULL_SCAN_DISABLED);
			// The wrapper needs pollingOverride and fullScanBehaviour, which the model requires;
			// a missing fullScanDisabled reads as false.
			if (pollingOverride != null && fullScanBehaviour != null) {
				// Example: a pair with pollingOverride P, fullScanBehaviour F and fullScanDisabled
				// true ends up with only changeDetectionOverride {pollingOverride: P,
				// fullScanBehaviour: F, fullScanDisabled: true} among these keys.
				JsonObject changeDetectionOverride = new JsonObject();
				changeDetectionOverride.add(POLLING_OVERRIDE, pollingOverride);
				changeDetectionOverride.add(FULL_SCAN_BEHAVIOUR, fullScanBehaviour);
				if (fullScanDisabled != null) {
					changeDetectionOverride.add(FULL_SCAN_DISABLED, fullScanDisabled);
				}
				// JsonObject.add replaces any changeDetectionOverride the pair already had.
				collectionPair.add(CHANGE_DETECTION_OVERRIDE, changeDetectionOverride);
			}
			// The old top-level fields are always removed, so no collection pair at version 57
			// still has them at its top level.
			collectionPair.remove(POLLING_OVERRIDE);
			collectionPair.remove(FULL_SCAN_BEHAVIOUR);
			collectionPair.remove(FULL_SCAN_DISABLED);
		}
	}

}
