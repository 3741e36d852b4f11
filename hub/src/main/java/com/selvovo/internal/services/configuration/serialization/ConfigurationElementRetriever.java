/*
 * Returns lists of configuration elements by passing a type ID from ConfigurationConstants to
 * ConfigurationModel.getConfigurationElements, which returns an empty list when that type has no
 * array. getCollectionPairs instead reads the collectionPairs array of a single integration
 * object.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.stereotype.Component;

/**
 * Retrieves the elements of specific types from a {@link ConfigurationModel}.
 */
@Component
public class ConfigurationElementRetriever {

	private static final String COLLECTION_PAIRS = "collectionPairs";

	public List<JsonObject> getIntegrations(ConfigurationModel configurationModel) {
		return configurationModel.getConfigurationElements(ConfigurationConstants.INTEGRATION_CONFIGURATION_ID);
	}

	public List<JsonObject> getArtifactEntityMappings(ConfigurationModel configurationModel) {
		return configurationModel.getConfigurationElements(ConfigurationConstants.ARTIFACT_ENTITY_MAPPING);
	}

	public List<JsonObject> getCollections(ConfigurationModel configurationModel) {
		return configurationModel.getConfigurationElements(ConfigurationConstants.COLLECTION_CONFIGURATION_ID);
	}

	public List<JsonObject> getRepositorySettings(ConfigurationModel configurationModel) {
		return configurationModel.getConfigurationElements(ConfigurationConstants.REPOSITORY_SETTINGS_CONFIGURATION_ID);
	}

	public List<JsonObject> getRepositoryCollectionModelMappings(ConfigurationModel configurationModel) {
		return configurationModel.getConfigurationElements(ConfigurationConstants.REPOSITORY_COLLECTION_MODEL_MAPPING);
	}

	public List<JsonObject> getStateTransitionModels(ConfigurationModel configurationModel) {
		return configurationModel.getConfigurationElements(ConfigurationConstants.STATE_TRANSITION_MODEL);
	}

	public List<JsonObject> getCollectionPairs(JsonObject integration) {
		// When the key is absent, the result is an empty immutable list. When it is present,
		// getAsJsonArray throws if the value is not an array, and getAsJsonObject throws for any
		// entry that is not an object. The returned objects are the integration's own pair
		// objects, so edits to them change the model.
		JsonElement collectionPairs = integration.get(COLLECTION_PAIRS);
		if (collectionPairs != null) {
			return StreamSupport.stream(collectionPairs.getAsJsonArray().spliterator(), false)
					.map(JsonElement::getAsJsonObject).collect(Collectors.toList());
		}
		return ImmutableList.<JsonObject> of();
	}
}
