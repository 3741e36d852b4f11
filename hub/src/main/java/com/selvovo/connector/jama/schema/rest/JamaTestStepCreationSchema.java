/*
 * Supplies the schema for creating test steps by asking JamaTestStepSchemaRetriever for the
 * scope's step fields through the injected REST client, fetching the item type anew on each call.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class JamaTestStepCreationSchema extends DefineTestStepCreationSchemaOperation {
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return  new JamaTestStepSchemaRetriever().getJamaTestStepField(scope,client);
	}
}
