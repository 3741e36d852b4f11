/*
 * Defines the fields for creating an artifact in a given scope by asking the server through the
 * injected REST client.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class ProCloudServerArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new ProCloudServerSchemaRetriever(scope, restClient).retrieveCreationSchema();
	}

}
