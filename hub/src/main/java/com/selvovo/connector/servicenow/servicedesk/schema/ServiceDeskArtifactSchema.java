/*
 * Builds the field schema used for reading artifacts in a scope, following the same steps as the
 * creation schema. It lists the type field's options for the scope, passes them with the injected
 * client, scope and repository to ServiceDeskSchemaRetriever, and returns its retrieveFields
 * result. Injection must be complete before defineSchema is called.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

import javax.inject.Inject;

/**
 * defines the Schema for an ArtifactInstance. This defines reading.
 */
public class ServiceDeskArtifactSchema extends DefineArtifactSchemaOperation {
	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private ArtifactService service;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		final Options typeOptions = service.listOptions(scope, ServiceDeskFields.TYPE);

		final ServiceDeskSchemaRetriever retriever = new ServiceDeskSchemaRetriever(client, scope, typeOptions,
				repository);
		return retriever.retrieveFields();
	}

}
