/*
 * Makes sure a tag exists before it is added to a task. It looks up the tag's id among the TAGS
 * options for the entity. If the id is missing, it POSTs a new tag named after the label in the
 * entity's workspace and returns the created tag.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaData;
import com.selvovo.connector.asana.model.AsanaDataMap;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

class AsanaTagCreator {
	private final Entity entity;
	private final ArtifactOptionsProvider optionsProvider;
	private final RestClient restClient;

	AsanaTagCreator(Entity entity, 
			ArtifactOptionsProvider optionsProvider,
			RestClient restClient) {
		this.entity = entity;
		this.optionsProvider = optionsProvider;
		this.restClient = restClient;
	}

	ValueWithLabel createTagIfNeeded(ValueWithLabel addedTag) {
		// Existence is decided by id alone, so a matching label with an unknown id still creates a
		// new tag.
		boolean tagExists = optionsProvider.getOptions(entity, AsanaTaskFields.TAGS).hasById(addedTag.getId());
		if (tagExists) {
			return addedTag;
		}

		// The returned value replaces the input, so the caller adds the new tag's id and not the
		// original one.
		return createTag(addedTag)
				.getPayload().getData().toValueWithLabel();
	}

	private RestResponse<AsanaData.AsanaDataCreateTagResponse> createTag(ValueWithLabel addedTag) {
		AsanaDataMap payload = AsanaDataMap.of("name", addedTag.getLabel()).and("workspace", getWorkspaceGid());
		return restClient.createPost("/tags")
				.execute(AsanaData.AsanaDataCreateTagResponse.class, payload);
	}

	private String getWorkspaceGid() {
		// This requires the entity to have a WORKSPACE attribute.
		return entity.getAttributeChecked(AsanaFieldTemplates.WORKSPACE).getId();
	}
}
