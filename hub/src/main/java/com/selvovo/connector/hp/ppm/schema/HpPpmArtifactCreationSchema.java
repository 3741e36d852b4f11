/*
 * Picks the fields offered when creating an artifact from the TYPE attribute already chosen in the
 * scope. The task type gets a fixed immutable list, and every other type gets fields fetched from
 * the server.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import java.util.List;

import javax.inject.Inject;

public class HpPpmArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		ValueWithLabel type = scope.getAttributeChecked(HpPpmFields.TYPE);
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			return ImmutableList.of(HpPpmFields.PROJECT, HpPpmFields.TYPE, HpPpmFields.NAME,
					HpPpmFields.SCHEDULED_START, HpPpmFields.SCHEDULED_FINISH, HpPpmFields.PARENT,
					HpPpmFields.ASSIGNED_ROLE);
		} else {
			// A new retriever is built on each call from the injected client and the current
			// repository state. The argument true asks for the creation field set;
			// HpPpmArtifactSchema passes false to the same retriever.
			return new HpPpmRequestSchemaRetriever(restClient, stateProvider.get()).retrieveFields(true);
		}
	}
}
