/*
 * Supplies the field list for creating artifacts in a given scope. It delegates to a schema
 * retriever built from the injected REST client and that scope.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class RequisiteProDefineArtifactCreationSchemaOperation extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new RequisiteProSchemaRetriever(client, scope).retrieveCreationSchemaFields();
	}

}
