/*
 * Supplies the test-step schema for manual run entities only, as chosen by HpNgaIsManualRunType.
 * It passes the injected REST client and repository state to HpNgaSchemaRetriever and returns that
 * field list unchanged. HpNgaTestStepSchema covers entities that are not manual runs.
 */
package com.selvovo.connector.hp.nga.schema;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.connector.hp.nga.condition.HpNgaIsManualRunType;

import java.util.List;

@ConditionalOperation(HpNgaIsManualRunType.class)
public class HpNgaTestRunStepSchema extends DefineTestStepSchemaOperation {

	/**
	 * Guice injects this client, which is used only to fetch the step schema.
	 */
	@Inject
	private RestClient client;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		return HpNgaSchemaRetriever.getTestRunStepSchemaFields(client, context, repositoryStateProvider);
	}
}
