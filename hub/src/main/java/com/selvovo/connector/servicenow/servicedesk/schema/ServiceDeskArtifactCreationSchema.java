/*
 * Builds the field schema for creating an artifact in a given scope. It first lists the options of
 * the type field for that scope. It then passes them, with the injected REST client, scope and
 * repository, to ServiceDeskSchemaRetriever and returns its creation fields. The injected fields
 * must be set before defineSchema runs.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

/**
 * {@link DefineArtifactCreationSchemaOperation} for ServiceNow.
 * 
 */
public class ServiceDeskArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient client;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private ArtifactService artifactService;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		final Options typeOptions = artifactService.listOptions(scope, ServiceDeskFields.TYPE);
		final ServiceDeskSchemaRetriever retriever = new ServiceDeskSchemaRetriever(client, scope, typeOptions,
				repository);
		return retriever.retrieveCreationFields();
	}
}
