/*
 * Converts artifact repositories to and from their REST model. Outbound, the repository becomes a
 * builder, its connector is converted, its schema is converted with a field predicate, and each
 * field passing that same predicate is marshalled onto the RestRepository; settings can be
 * attached afterwards. Inbound, the connector and its kind are validated, the connector is looked
 * up, and the marshaller fills a builder. The predicate hides the ID, connector kind and connector
 * branding fields on every deployment, and the JDBC driver location field only on hosted
 * deployments.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestConnector;
import com.selvovo.services.rest.model.RestRepository;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryModelConverter {

	private final ConnectorModelConverter connectorModelConverter;
	private final EntityMarshaller entityMarshaler;
	/**
	 * These fields are never offered in the REST schema or marshalled as REST fields. The ID still
	 * reaches the model through setId in the builder overload, and reaches the repository inbound
	 * through toArtifactRepository.
	 */
	private final Set<FieldTemplate<?>> FILTERED_FIELDS = ImmutableSet.of(RepositoryFields.ID,
			RepositoryFields.CONNECTOR_KIND, RepositoryFields.CONNECTOR_BRANDING);
	/**
	 * This field is hidden only when the deployment environment reports a hosted deployment;
	 * elsewhere it is shown if the marshaller supports it.
	 */
	private final Set<FieldTemplate<?>> CLOUD_FILTERED_FIELDS = ImmutableSet.of(SqlFieldTemplates.JDBC_DRIVER_LOCATION);
	private final SchemaModelConverter schemaModelConverter;
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final RepositorySettingsConverter settingsConverter;
	private final RepositorySettingsService repositorySettingsService;
	private final DeploymentEnvironmentService deploymentEnvironmentService;

	@Inject
	RepositoryModelConverter(EntityMarshaller entityMarshaler, ConnectorModelConverter connectorModelConverter,
			SchemaModelConverter schemaModelConverter, ConnectorDiscoveryService connectorDiscoveryService,
			RepositorySettingsConverter settingsConverter, RepositorySettingsService repositorySettingsService,
			DeploymentEnvironmentService deploymentEnvironmentService) {
		super();
		this.entityMarshaler = entityMarshaler;
		this.connectorModelConverter = connectorModelConverter;
		this.schemaModelConverter = schemaModelConverter;
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.settingsConverter = settingsConverter;
		this.repositorySettingsService = repositorySettingsService;
		this.deploymentEnvironmentService = deploymentEnvironmentService;
	}

	/**
	 * Resolves the connector from the connector kind in the repository's handle, so the caller
	 * need not supply one.
	 */
	public RestRepository toModelRepository(ArtifactRepository artifactRepository) {
		ArtifactConnector connector = connectorDiscoveryService
				.getConnector(artifactRepository.toHandle().getConnectorKind());
		return toModelRepository(artifactRepository, connector);
	}

	/**
	 * Turns the repository into a builder via copy(), the form the conversion below reads
	 * attributes and the schema from.
	 */
	public RestRepository toModelRepository(ArtifactRepository artifactRepository, ArtifactConnector artifactConnector) {
		ArtifactRepositoryBuilder artifactRepositoryBuilder = artifactRepository.copy();
		return toModelRepository(artifactRepositoryBuilder, artifactConnector);
	}

	/**
	 * Settings come from retrieveOrDefaults, so a repository with no stored settings still gets a
	 * settings block.
	 */
	public RestRepository toModelRepositoryWithSettings(ArtifactRepository repository) {
		RestRepository restRepository = toModelRepository(repository);
		RepositorySettings repositorySettings = repositorySettingsService.retrieveOrDefaults(repository.toHandle());
		restRepository.setRepositorySettings(settingsConverter.toRest(repositorySettings));
		return restRepository;
	}

	/**
	 * Builder-based conversion shared by the other overloads. The ID is set directly because it is
	 * in FILTERED_FIELDS and so is skipped by the marshalling loop.
	 */
	public RestRepository toModelRepository(ArtifactRepositoryBuilder artifactRepository,
			ArtifactConnector artifactConnector) {

		RestRepository repository = new RestRepository();
		repository.setId(artifactRepository.getAttribute(RepositoryFields.ID));
		repository.setConnector(connectorModelConverter.toRestConnector(artifactConnector));

		// The schema and the marshalled fields use the same isRepositoryFieldSupported predicate,
		// so the REST schema lists exactly the fields whose values are written.
		repository.setSchema(getSchema(artifactConnector, artifactRepository));
		// create() builds a repository from the builder; it supplies the field list here and again
		// serves as the value source for each field.
		for (Field<?> field : getSupportedRepositoryFields(artifactRepository.create())) {
			entityMarshaler.marshalToRest(field, artifactRepository.create(), repository);
		}
		return repository;
	}

	/**
	 * The connector's options strategy is wrapped by filteredOptions before the schema conversion
	 * uses it.
	 */
	private RestSchema getSchema(ArtifactConnector artifactConnector, ArtifactRepositoryBuilder artifactRepository) {
		OptionsStrategy optionsStrategy = filteredOptions(artifactConnector,
				OptionsStrategy.withOptions(artifactRepository, artifactConnector));
		return schemaModelConverter.toRestSchema(artifactRepository.getSchema(), optionsStrategy,
				this::isRepositoryFieldSupported);
	}

	private OptionsStrategy filteredOptions(ArtifactConnector connector, OptionsStrategy optionsStrategy) {
		return new FilterDerbyOptionsStrategy(connector, optionsStrategy);
	}

	private List<Field<?>> getSupportedRepositoryFields(ArtifactRepository artifactRepository) {
		return artifactRepository.getSchema().getFields().stream().filter(this::isRepositoryFieldSupported)
				.collect(Collectors.toList());
	}

	/**
	 * A field must be outside the filtered sets and also be supported by the marshaller. For
	 * example, JDBC_DRIVER_LOCATION on a hosted deployment fails the first test whatever the
	 * marshaller says.
	 */
	private boolean isRepositoryFieldSupported(Field<?> field) {
		return !isFilteredField(field) && entityMarshaler.isSupported(field);
	}

	private boolean isFilteredField(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		// Because of short-circuit evaluation, the deployment environment is consulted only for
		// the cloud-filtered field, and it is re-read on each such call.
		return FILTERED_FIELDS.contains(fieldTemplate)
				|| (CLOUD_FILTERED_FIELDS.contains(fieldTemplate) && deploymentEnvironmentService.get().isHosted());
	}

	/**
	 * Uses the discovery service passed in, not the injected one. Both a connector and its kind
	 * are required, and validateNotNull deals with their absence before any lookup.
	 */
	public ArtifactRepository toArtifactRepository(RestRepository repository,
			ConnectorDiscoveryService connectorDiscoveryService) {

		RestConnector repositoryConnector = WebServicePreconditions.validateNotNull(repository.getConnector(),
				"Connector must be provided.");

		String connectorKind = WebServicePreconditions.validateNotNull(repositoryConnector.getKind(),
				"Connector kind must be provided.");
		ArtifactConnector connector = connectorDiscoveryService.getConnector(connectorKind);
		ArtifactRepositoryBuilder builder = ArtifactRepository.builder(connector);
		return toArtifactRepository(builder, repository, connector);
	}

	/**
	 * An ID is copied only when present, so a builder that already holds an ID keeps it when the
	 * REST repository has none. The marshaller then writes the REST fields into the builder before
	 * create().
	 */
	public ArtifactRepository toArtifactRepository(ArtifactRepositoryBuilder builder, RestRepository repository,
			ArtifactConnector connector) {
		if (repository.getId() != null) {
			builder.setAttribute(RepositoryFields.ID, repository.getId());
		}
		entityMarshaler.marshalToMutableEntity(repository, builder, connector);
		return builder.create();
	}

}
