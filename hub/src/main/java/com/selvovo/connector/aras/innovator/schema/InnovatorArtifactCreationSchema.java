/*
 * Supplies the creation schema for an artifact type by asking Innovator, through the injected REST
 * client, for that type's fields and keeping only those a new item can set.
 */
package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class InnovatorArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new InnovatorSchemaRetriever(restClient).getFieldsForCreation(scope);
	}
}
