/*
 * Fetches one artifact type's metadata over REST. The project and type attributes of a context
 * entity select the type-metadata URL, and the GET response is read into a BlueprintArtifactType.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintArtifactType;

public class BlueprintRetrieveTypeMetadataOperation {

	private final RestClient client;

	public BlueprintRetrieveTypeMetadataOperation(RestClient client) {
		this.client = client;
	}

	/**
	 * The context must carry both project and type, since both go into the URL; it is read through
	 * the checked getter.
	 */
	public BlueprintArtifactType getArtifactTypeMetadata(Entity context) {
		ValueWithLabel project = context.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = context.getAttributeChecked(ArtifactFields.TYPE);
		final String url = new BlueprintUrlBuilder().forProject(project).forType(type).toTypeMetadataUrl();
		return client.doGet(url, BlueprintArtifactType.class);
	}
}
