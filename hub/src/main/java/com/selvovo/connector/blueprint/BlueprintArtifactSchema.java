/*
 * Builds the artifact schema for a scope by fetching field definitions from the Blueprint server
 * when asked, passing the injected REST client's underlying client and the artifact service to a
 * schema retriever that produces the field list.
 */
package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;
import com.selvovo.connector.blueprint.schema.BlueprintSchemaRetriever;

import java.util.List;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class BlueprintArtifactSchema extends DefineArtifactSchemaOperation {
	/**
	 * Both injected fields are read only in defineSchema and must be set before it runs.
	 */
	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Inject
	private ArtifactService service;

	/**
	 * Retrieve all Fields on demand
	 * 
	 * @param scope
	 * @return list of Fields
	 */
	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// A new retriever is built on every call, so no fields are kept between calls.
		return new BlueprintSchemaRetriever(blueprintRestClient.getRestClient(), scope, service).retrieveFields();
	}

}
