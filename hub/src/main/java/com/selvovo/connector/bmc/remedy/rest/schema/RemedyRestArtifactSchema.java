/*
 * Supplies the general artifact schema for the REST API. It creates a new
 * RemedyRestArtifactSchemaBuilder from the injected client, the scope's artifact type and the
 * repository state, and returns its artifact schema, not the query-language one.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Field metadata is fetched again on every call because a fresh builder is made each time.
		return new RemedyRestArtifactSchemaBuilder(restClient, scope
				.getAttributeChecked(ArtifactFields.TYPE), stateProvider).buildArtifactSchema();
	}
}
