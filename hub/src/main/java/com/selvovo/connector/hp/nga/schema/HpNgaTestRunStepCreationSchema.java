/*
 * Supplies the step-creation schema for manual run entities only, as chosen by
 * HpNgaIsManualRunType. It builds no fields itself; it hands the injected REST client and
 * repository state to HpNgaSchemaRetriever, which returns the field list.
 * HpNgaTestStepCreationSchema covers the other case.
 */
package com.selvovo.connector.hp.nga.schema;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.connector.hp.nga.condition.HpNgaIsManualRunType;

import java.util.List;

@ConditionalOperation(HpNgaIsManualRunType.class)
public class HpNgaTestRunStepCreationSchema extends DefineTestStepCreationSchemaOperation {

	/**
	 * Injected by Guice and passed straight through to the schema retriever.
	 */
	@Inject
	private RestClient client;

	/**
	 * Gives the retriever the current repository state alongside the client.
	 */
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		return HpNgaSchemaRetriever.getTestRunStepCreationSchemaFields(client, context, repositoryStateProvider);
	}
}
