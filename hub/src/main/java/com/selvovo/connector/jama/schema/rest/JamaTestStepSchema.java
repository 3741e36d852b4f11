/*
 * Supplies the test step schema for reading steps. It uses the same retriever call as the creation
 * schema, so both return the same field set for a given item type.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class JamaTestStepSchema extends DefineTestStepSchemaOperation {
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return  new JamaTestStepSchemaRetriever().getJamaTestStepField(scope,client);
	}
}
