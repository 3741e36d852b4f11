/*
 * Migrates a ConfigurationModel from version 54 to 55. For each REST collection element, each
 * modelFieldRepositories entry has its repositoryId swapped for a repositoryHandle object. The
 * handle's connectorKind is looked up among artifact repository elements by their attributes.id,
 * and entries with no matching repository are dropped from the array.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Transition modelFieldRepository configuration from repositoryId to repositoryHandle (object).
 * Entries whose repository cannot be found are removed.
 *
 * Version 54
 *
 * <pre>
 * {
 *   "values": {
 *     "com.selvovo.link.source.restcollection": [
 *       {
 *         "modelFieldRepositories": [
 *           {
 *             "fieldId": "status",
 *             "repositoryId": "1"
 *           }
 *         ]
 *       }
 *     ]
 *   }
 * }
 * </pre>
 *
 * Version 55
 *
 * <pre>
 * {
 *   "values": {
 *     "com.selvovo.link.source.restcollection": [
 *       {
 *         "modelFieldRepositories": [
 *           {
 *             "fieldId": "status",
 *             "repositoryHandle": {
 *               "id": "1",
 *               "connectorKind": "github"
 *             }
 *           }
 *         ]
 *       }
 *     ]
 *   }
 * }
 * </pre>
 */
@Component
class ModelFieldRepositoryIdToHandleConfigurationChange extends VersionedConfigurationChange {
	private static final String MODEL_FIELD_REPOSITORIES = "modelFieldRepositories";
	private static final String ATTRIBUTES = "attributes";
	private static final String CONNECTOR_KIND = "connectorKind";
	private static final String ID = "id";
	private static final String REPOSITORY_ID = "repositoryId";
	private static final String REPOSITORY_HANDLE = "repositoryHandle";

	@Inject
	ModelFieldRepositoryIdToHandleConfigurationChange(ConfigurationModelService configurationModelService) {
		super(configurationModelService, ConfigurationVersion.V_54, ConfigurationVersion.V_55);
	}

	@Override
	protected void apply(ConfigurationModel configurationModel) {
		for (JsonObject restCollection : configurationModel
				.getConfigurationElements("com.selvovo.link.source.restcollection")) {
			JsonArray modelFieldRepositories = restCollection.getAsJsonArray(MODEL_FIELD_REPOSITORIES);
			// Collections without the array are skipped, since getAsJsonArray returns null when
			// the member is absent.
			if (modelFieldRepositories != null) {
				changeModelFieldRepositoryIdsToRepositoryHandles(configurationModel, modelFieldRepositories);
			}
		}
	}

	private void changeModelFieldRepositoryIdsToRepositoryHandles(ConfigurationModel configurationModel,
			JsonArray modelFieldRepositories) {
		// Entries to drop are collected and removed only after the loop, so the array is not
		// changed while it is being iterated.
		List<JsonElement> toRemove = new ArrayList<>();
		for (JsonElement element : modelFieldRepositories) {
			if (!changeRepositoryIdToRepositoryId(configurationModel, element.getAsJsonObject())) {
				toRemove.add(element);
			}
		}
		toRemove.forEach(modelFieldRepositories::remove);
	}

	private boolean changeRepositoryIdToRepositoryId(ConfigurationModel configurationModel,
			JsonObject modelFieldRepository) {
		// Each entry must have a repositoryId member. It is read as a string, so a numeric 1 is
		// matched as "1".
		String repositoryId = modelFieldRepository.get(REPOSITORY_ID).getAsString();
		Optional<String> connectorKind = getConnectorKind(configurationModel, repositoryId);
		if (!connectorKind.isPresent()) {
			return false;
		}
		JsonObject repositoryHandle = new JsonObject();
		repositoryHandle.add(ID, new JsonPrimitive(repositoryId));
		repositoryHandle.add(CONNECTOR_KIND, new JsonPrimitive(connectorKind.get()));

		// The old member is removed and the handle is added, so repositoryHandle ends up as the
		// last member of the entry, after fieldId and any others.
		modelFieldRepository.remove(REPOSITORY_ID);
		modelFieldRepository.add(REPOSITORY_HANDLE, repositoryHandle);
		return true;
	}

	private Optional<String> getConnectorKind(ConfigurationModel configurationModel, String repositoryId) {
		// Scans all artifact repository elements for each entry and takes the first whose
		// attributes.id matches; elements without attributes or without an id are skipped. A
		// matching element is expected to have connectorKind in its attributes, since that value
		// is read without a null check.
		return configurationModel.getConfigurationElements("com.selvovo.services.artifactrepository").stream()
				.filter(repo -> {
					JsonObject attributes = repo.getAsJsonObject(ATTRIBUTES);
					return attributes != null && attributes.get(ID) != null
							&& repositoryId.equals(attributes.get(ID).getAsString());
				}).findFirst().map(repo -> repo.getAsJsonObject(ATTRIBUTES).get(CONNECTOR_KIND).getAsString());
	}
}
