/*
 * Serves the /api/repositories REST endpoints for repository connections: blank templates for a
 * connector kind, listing, reading, creating, updating, disabling, deleting, cache invalidation,
 * connection validation, authentication schemas, dependency lookups and change-detection reports.
 * Write paths turn the REST model into an ArtifactRepository through repositoryModelConverter,
 * check the connection through repositoryValidationService, store it in
 * artifactRepositoryRegistry, and then store settings separately in repositorySettingsService,
 * keyed by the repository handle. Update and validate-with-id paths merge the request body onto a
 * copy of the stored repository, clearing stored secrets first when the location changed. The only
 * mode shared across calls is repositoryServiceProxyValidateTracker, which validation helpers
 * switch on around a validation call and always switch off in a finally block.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.authentication.AuthenticationSchemaScope;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ArtifactRepositoryValidationService;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.RepositoryDisabledDependencyService;
import com.selvovo.hub.repository.RepositoryServiceProxyValidateTracker;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettings.RepositorySettingsBuilder;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.rest.converters.AuthenticationSettingsConverter;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;
import com.selvovo.internal.services.rest.converters.RepositoryModelConverter;
import com.selvovo.internal.services.rest.converters.RepositorySettingsConverter;
import com.selvovo.services.collection.CollectionChangeDetectionSupportService;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.RestConnectionValidationResultFactory;
import com.selvovo.services.rest.model.RestCollectionChangeDetectionField;
import com.selvovo.services.rest.model.RestConnectionValidationResult;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestRepository;
import com.selvovo.services.rest.model.RestRepositoryCapabilities;
import com.selvovo.services.rest.model.RestRepositoryDisabledState;
import com.selvovo.services.rest.model.RestRepositoryMetadata;
import com.selvovo.services.rest.model.RestRepositoryRateLimitOverride;
import com.selvovo.services.rest.model.RestRepositorySettings;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Keeps no per-request state of its own: every field is a final collaborator assigned once in the
 * constructor, so concurrent requests share only what those services hold.
 */
@RestController
@RequestMapping("/api/repositories")
public class RepositoryWebService {
	static final String BASE_PATH = "/api/repositories";
	static final String NEW_REPOSITORY = "/new";
	static final String SUPPORTS_SECURE_CONNECTION = "/supports-secure-connection";
	static final String AUTHENTICATION_SCHEMA_SCOPE = "/authentication-schema-scope";
	static final String NEW_AUTHENTICATION_SETTINGS = "/new-authentication-settings";
	static final String VALIDATE = "/validate";
	static final String DISABLED_CONNECTION_DEPENDENCIES = "/disabled-connection-dependencies";
	/**
	 * Appended after "/{repositoryId}" in retrieveUnsupportedChangeDetectionFields, so the full
	 * path is /api/repositories/{repositoryId}/change-detection-fields.
	 */
	static final String UNSUPPORTED_CHANGE_DETECTION_FIELDS = "/change-detection-fields";

	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final RepositorySettingsService repositorySettingsService;
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final RepositoryModelConverter repositoryModelConverter;
	private final RepositorySettingsConverter settingsConverter;
	private final ConfigurationConsequenceService consequenceService;
	private final EntityMarshaller entityMarshaler;
	private final AuthenticationSettingsConverter authenticationSettingsConverter;
	private final HubCacheInvalidationService cacheInvalidationService;
	private final RestConnectionValidationResultFactory restConnectionValidationResultFactory;
	private final ArtifactRepositoryValidationService repositoryValidationService;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final RepositoryCollectionArtifactController repositoryCollectionArtifactController;
	private final ConfigurationElementReferenceConverter configurationElementReferenceConverter;
	private final RepositoryDisabledDependencyService repositoryDisabledDependencyService;
	private final HubContextService hubContextService;

	/**
	 * Both validation helpers switch its skipping mode off in a finally block, so an exception
	 * during validation cannot leave the mode set for later calls.
	 */
	private final RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionChangeDetectionSupportService collectionChangeDetectionSupportService;
	private final LabelProvider labelProvider;

	/**
	 * Receives every collaborator through constructor injection; all of them are stored in final
	 * fields and none is called during construction.
	 */
	@Inject
	RepositoryWebService(ConfigurationConsequenceService consequenceService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry, ArtifactServiceLocator artifactServiceLocator,
			ArtifactRepositoryValidationService repositoryValidationService,
			RepositorySettingsService repositorySettingsService, ConnectorDiscoveryService connectorDiscoveryService,
			RepositoryModelConverter repositoryModelConverter, RepositorySettingsConverter settingsConverter,
			AuthenticationSettingsConverter authenticationSettingsConverter, EntityMarshaller entityMarshaler,
			HubCacheInvalidationService cacheInvalidationService,
			RestConnectionValidationResultFactory restConnectionValidationResultFactory,
			RepositoryCollectionArtifactController repositoryCollectionArtifactController,
			ConfigurationElementReferenceConverter configurationElementReferenceConverter,
			RepositoryDisabledDependencyService repositoryDisabledDependencyService,
			HubContextService hubContextService,
			RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker,
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			CollectionChangeDetectionSupportService collectionChangeDetectionSupportService,
			LabelProvider labelProvider) {
		super();
		this.consequenceService = consequenceService;
		this.artifactServiceLocator = artifactServiceLocator;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.repositoryValidationService = repositoryValidationService;
		this.repositorySettingsService = repositorySettingsService;
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.repositoryModelConverter = repositoryModelConverter;
		this.settingsConverter = settingsConverter;
		this.authenticationSettingsConverter = authenticationSettingsConverter;
		this.entityMarshaler = entityMarshaler;
		this.cacheInvalidationService = cacheInvalidationService;
		this.restConnectionValidationResultFactory = restConnectionValidationResultFactory;
		this.repositoryCollectionArtifactController = repositoryCollectionArtifactController;
		this.configurationElementReferenceConverter = configurationElementReferenceConverter;
		this.repositoryDisabledDependencyService = repositoryDisabledDependencyService;
		this.hubContextService = hubContextService;
		this.repositoryServiceProxyValidateTracker = repositoryServiceProxyValidateTracker;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionChangeDetectionSupportService = collectionChangeDetectionSupportService;
		this.labelProvider = labelProvider;
	}

	/**
	 * Builds an unsaved template for the given connector kind. It defaults insecure connections to
	 * off and attaches default settings, so a client can fill it in and post it to
	 * createRepository.
	 */
	@GetMapping(NEW_REPOSITORY + "/{kind}")
	public RestRepository getNewRepository(@PathVariable String kind) {
		validateKind(kind);
		ArtifactConnector connector = connectorDiscoveryService.getConnector(kind);
		ArtifactRepositoryBuilder repositoryBuilder = ArtifactRepository.builder(connector);
		repositoryBuilder.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, false);
		RestRepository repository = repositoryModelConverter.toModelRepository(repositoryBuilder, connector);
		// Cleared because createRepository rejects any body that carries an id.
		repository.setId(null);
		// Settings need a repository handle, so the builder is materialized here only to obtain
		// one; nothing is written to the registry or the settings service.
		repository.setRepositorySettings(settingsConverter.toRest(RepositorySettings.builder().repositoryHandle(
				repositoryBuilder.create().toHandle()).create()));
		return repository;
	}

	/**
	 * Answers from the connector's declared capabilities alone; no repository is loaded or
	 * contacted.
	 */
	@GetMapping(SUPPORTS_SECURE_CONNECTION + "/{kind}")
	public boolean supportsSecureConnection(@PathVariable String kind) {
		validateKind(kind);
		ArtifactConnector connector = connectorDiscoveryService.getConnector(kind);
		return connector.getArtifactConnectorCapabilities().supportsSecureConnection();
	}

	/**
	 * Each registry entry is converted together with its settings; an empty registry gives an
	 * empty list.
	 */
	@GetMapping
	public Collection<RestRepository> listRepositories() {
		return artifactRepositoryRegistry.list().stream().map(repositoryModelConverter::toModelRepositoryWithSettings)
				.collect(Collectors.toList());
	}

	/**
	 * The connector is looked up from the stored repository's own handle, so the caller never has
	 * to supply a kind.
	 */
	@GetMapping(value = "/{repositoryId}")
	public RestRepository retrieveRepository(@PathVariable String repositoryId) {
		validateRepositoryId(repositoryId);
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		ArtifactConnector connector = connectorDiscoveryService.getConnector(repository.toHandle().getConnectorKind());
		return restRepositoryWithSettings(connector, repository);
	}

	/**
	 * Queries the connector's repository service for live metadata on each call, then wraps it
	 * with the stored label and connector kind.
	 */
	@GetMapping(value = "/{repositoryId}/metadata")
	public RestRepositoryMetadata retrieveRepositoryMetadata(@PathVariable String repositoryId) {
		validateRepositoryId(repositoryId);
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repository.toHandle());
		RepositoryMetadata metadata = artifactService.getConnector().getRepositoryService(repository)
				.retrieveRepositoryMetadata();
		return initializeRepositoryMetadata(repository, artifactService, metadata);
	}

	/**
	 * Reports repository query support as true only when the artifact controller returns a
	 * non-empty list of search types for this repository's handle.
	 */
	@GetMapping(value = "/{repositoryId}/capabilities")
	public RestRepositoryCapabilities retrieveRepositoryCapabilities(@PathVariable String repositoryId) {
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		boolean supportsRepositoryQueries = !repositoryCollectionArtifactController
				.retrieveNonStandardSearchTypesContainingOnlyStringOrValueWithLabelFields(repository.toHandle())
				.isEmpty();
		return new RestRepositoryCapabilities(supportsRepositoryQueries);
	}

	/**
	 * The consequences of deleting this repository are computed before anything is deleted, and
	 * the converter drops repeated entries.
	 */
	@GetMapping("/{repositoryId}/delete-consequences")
	public List<RestEditConsequence> listRepositoryDeleteConsequences(@PathVariable String repositoryId) {
		validateRepositoryId(repositoryId);
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		return new DuplicateRemovingConsequenceConverter().toRestEditConsequences(consequenceService
				.getDeleteElementConsequences(repository));
	}

	/**
	 * Order matters: the connection is validated before the registry write, so a failed validation
	 * stores nothing, and settings are written only after the repository exists in the registry.
	 */
	@PostMapping
	public RestRepository createRepository(@RequestBody RestRepository repository) {
		validateRepositoryNotNull(repository);
		validateScheduledConnectionShutOffDate(repository);
		// A new repository must not carry an id; ids come from the registry, not from the client.
		WebServicePreconditions.validateEquals(repository.getId(), null, "Id must not be provided.");
		ArtifactRepository artifactRepository = repositoryModelConverter.toArtifactRepository(repository,
				connectorDiscoveryService);
		validateRepositoryConnection(repository.getRepositorySettings(), artifactRepository);
		artifactRepositoryRegistry.create(artifactRepository);
		// When the body has no settings, none are written; later reads fall back to
		// retrieveOrDefaults.
		if (repository.getRepositorySettings() != null) {
			updateOrCreateSettings(artifactRepository, repository.getRepositorySettings());
		}
		return repositoryModelConverter.toModelRepositoryWithSettings(artifactRepository);
	}

	/**
	 * The id is checked three ways: the path id is present, the body id is present, and the two
	 * are equal.
	 */
	@PostMapping(value = "/{repositoryId}")
	public RestRepository updateRepository(@PathVariable String repositoryId, @RequestBody RestRepository repository) {
		validateRepositoryId(repositoryId);
		validateRepositoryNotNull(repository);
		validateRepositoryId(repository.getId());
		WebServicePreconditions.validateEquals(repositoryId, repository.getId(),
				"Connection Id and path Id must match.");
		validateScheduledConnectionShutOffDate(repository);

		// Merges the body onto a copy of the stored repository so that attributes absent from the
		// REST model keep their stored values; the merged result is used only for its location.
		ArtifactRepository inputRepository = computeInputRepository(repositoryId, repository);
		// Gives either the stored repository unchanged or a copy with its secrets removed,
		// depending on whether the merged location differs from the stored one.
		ArtifactRepository currentArtifactRepository = retrieveRepositoryWithSecretsClearedIfLocationHasChanged(
				inputRepository, repositoryId);

		ArtifactConnector connector = connectorDiscoveryService.getConnector(currentArtifactRepository.toHandle()
				.getConnectorKind());

		// The body is merged again, this time onto the possibly secret-cleared copy. For example,
		// if the location changes from host A to host B, the stored password is gone, so the body
		// must supply a new one or the connection is validated without it.
		ArtifactRepository modifiedArtifactRepository = repositoryModelConverter.toArtifactRepository(
				currentArtifactRepository.copy(), repository, connector);
		// Skipped when the body's settings mark the connection disabled; otherwise a failure
		// propagates before the update is stored.
		validateRepositoryConnection(repository.getRepositorySettings(), modifiedArtifactRepository);

		artifactRepositoryRegistry.update(modifiedArtifactRepository);
		if (repository.getRepositorySettings() != null) {
			updateOrCreateSettings(modifiedArtifactRepository, repository.getRepositorySettings());
		}
		return restRepositoryWithSettings(connector, modifiedArtifactRepository);
	}

	/**
	 * Applies the override to the existing settings, or to defaults if none are stored, so the
	 * other settings fields keep their values; the registry lookup also makes an unknown id fail
	 * before anything is written.
	 */
	@PostMapping(value = "/{repositoryId}/override-rate-limit")
	public void overrideRateLimit(@PathVariable String repositoryId,
			@RequestBody RestRepositoryRateLimitOverride rateLimitOverride) {
		validateRepositoryId(repositoryId);

		RepositorySettingsBuilder settingsBuilder = repositorySettingsService
				.retrieveOrDefaults(artifactRepositoryRegistry.retrieveById(repositoryId).toHandle()).toBuilder();
		RepositorySettings settings = settingsConverter.toModel(settingsBuilder, rateLimitOverride);

		repositorySettingsService.createOrUpdate(settings);
	}

	/*
	 * Supplement the provided model object with settings that are not
	 * represented in the RestRepository model object.
	 */
	private ArtifactRepository computeInputRepository(String repositoryId, RestRepository repository) {
		// The persisted repository supplies the connector kind, so a body cannot switch a
		// repository to another connector through this merge.
		ArtifactRepository persisted = artifactRepositoryRegistry.retrieveById(repositoryId);
		return repositoryModelConverter.toArtifactRepository(persisted.copy(), repository,
				connectorDiscoveryService.getConnector(persisted.toHandle().getConnectorKind()));
	}

	/**
	 * Disabling stamps the current instant as the disabled date; enabling writes null. For
	 * example, disabled=false clears any earlier date. The response echoes the flag and the date
	 * that were stored.
	 */
	@PutMapping(value = "/{repositoryId}/connection")
	public RestRepositoryDisabledState disableRepository(@PathVariable String repositoryId,
			@RequestParam boolean disabled) {
		validateRepositoryId(repositoryId);
		ArtifactRepository artifactRepository = artifactRepositoryRegistry.retrieveById(repositoryId);
		RepositorySettingsBuilder repositorySettingsBuilder = repositorySettingsService.retrieveOrDefaults(
				artifactRepository.toHandle()).toBuilder();

		Instant connectionDisabledDate = disabled ? Instant.now() : null;
		repositorySettingsBuilder.connectionDisabledDate(connectionDisabledDate);
		RepositorySettings repositorySettings = repositorySettingsBuilder.create();
		repositorySettingsService.createOrUpdate(repositorySettings);
		return new RestRepositoryDisabledState(disabled, connectionDisabledDate);
	}

	/**
	 * The registry lookup comes before the delete, so an unknown id fails at lookup rather than at
	 * deletion.
	 */
	@DeleteMapping(value = "/{repositoryId}")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void deleteRepository(@PathVariable String repositoryId) {
		validateRepositoryId(repositoryId);
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		artifactRepositoryRegistry.delete(repository.toHandle());
	}

	/**
	 * Clears the hub cache for one repository and answers 204 with no body.
	 */
	@PostMapping(value = "/{repositoryId}/invalidateCache")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void invalidateCache(@PathVariable String repositoryId) {
		validateRepositoryId(repositoryId);
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		cacheInvalidationService.invalidateCache(repository);
	}

	/**
	 * Both path values must be non-empty, and the authenticator must appear in the connector's
	 * list; checkNotNull then guards the later lookup by id as well.
	 */
	@GetMapping(value = AUTHENTICATION_SCHEMA_SCOPE + "/{connectorKind}/{authenticatorId}")
	public RestEntity getAuthenticationSchemaScope(@PathVariable String connectorKind,
			@PathVariable String authenticatorId) {
		WebServicePreconditions.validateNotNullOrEmpty(connectorKind, "Must provide connectorKind.");
		WebServicePreconditions.validateNotNullOrEmpty(authenticatorId, "Must provide authenticatorId.");

		ArtifactConnector connector = connectorDiscoveryService.getConnector(connectorKind);
		// In the message, {0} is filled with the authenticator id and {1} with the connector kind.
		WebServicePreconditions.validate(connector.listAuthenticators().stream()
				.anyMatch(a -> a.getId().equals(authenticatorId)),
				"Authenticator {0} is not valid for connector {1}", authenticatorId, connector.getKind());
		Authenticator authenticator = connector.getAuthenticatorById(authenticatorId);
		AuthenticationSchemaScope schemaScope = Preconditions.checkNotNull(authenticator)
				.getAuthenticationSchemaScope();
		return entityMarshaler.toRestEntity(schemaScope, OptionsStrategy.withOptions(schemaScope, connector));
	}

	/**
	 * Builds a blank authentication settings entity for an authenticator, using the unsaved
	 * repository in the body for context; the connector kind comes from the converted repository,
	 * not from the path.
	 */
	@PostMapping(value = NEW_AUTHENTICATION_SETTINGS + "/{authenticatorId}")
	public RestEntity newAuthenticationSettings(@PathVariable String authenticatorId,
			@RequestBody RestRepository repository) {
		ArtifactRepository artifactRepository = repositoryModelConverter.toArtifactRepository(repository,
				connectorDiscoveryService);
		String connectorKind = artifactRepository.toHandle().getConnectorKind();

		ArtifactConnector connector = connectorDiscoveryService.getConnector(connectorKind);
		AuthenticationSettingsBuilder builder = authenticationSettingsConverter.newAuthenticationSettingsBuilder(
				authenticatorId, artifactRepository, connector);

		return entityMarshaler.toRestEntity(builder, OptionsStrategy.withOptions(builder, connector));
	}

	/**
	 * Shares its name with the private overload below but returns a result instead of throwing. A
	 * body without an id is validated as given. A body with an id is merged onto the stored copy,
	 * with secrets cleared if the location changed. Disabled-state skipping is never requested
	 * here.
	 */
	@PostMapping(value = VALIDATE)
	public RestConnectionValidationResult validateRepositoryConnection(@RequestBody RestRepository repository) {
		validateRepositoryNotNull(repository);
		ArtifactRepository repositoryToValidate = repositoryModelConverter.toArtifactRepository(repository,
				connectorDiscoveryService);

		String id = repository.getId();
		if (id != null) {
			validateRepositoryId(id);
			ArtifactRepository currentArtifactRepository = retrieveRepositoryWithSecretsClearedIfLocationHasChanged(
					repositoryToValidate, id);

			ArtifactConnector connector = connectorDiscoveryService.getConnector(currentArtifactRepository.toHandle()
					.getConnectorKind());

			repositoryToValidate = repositoryModelConverter.toArtifactRepository(currentArtifactRepository.copy(),
					repository, connector);
		}
		return validateRepository(repositoryToValidate, false);
	}

	/**
	 * When skipDisabledRepositoryValidation is absent, Spring binds false to the primitive
	 * parameter, so the stored repository is validated with no skipping mode.
	 */
	@PostMapping(value = "/{repositoryId}" + VALIDATE)
	public RestConnectionValidationResult validateStoredRepositoryConnection(@PathVariable String repositoryId,
			@RequestParam(required = false) boolean skipDisabledRepositoryValidation) {
		validateRepositoryId(repositoryId);
		ArtifactRepository currentArtifactRepository = artifactRepositoryRegistry.retrieveById(repositoryId);
		return validateRepository(currentArtifactRepository, skipDisabledRepositoryValidation);
	}

	/**
	 * Each disabled repository dependency is expanded into a hub context, and all of their element
	 * handles are flattened into a Set, so a handle reached through several contexts appears once.
	 */
	@GetMapping(DISABLED_CONNECTION_DEPENDENCIES)
	public List<RestConfigurationElementReference> getDisabledRepositoryConnectionDependencies(
			@RequestParam String typeId, @RequestParam String elementId) {
		ElementHandle elementHandle = configurationElementReferenceConverter.toElementHandle(typeId, elementId);
		Set<ElementHandle> handles = repositoryDisabledDependencyService.getDisabledRepositoryDependencies(
				elementHandle).stream().map(hubContextService::create).map(HubContext::getElementHandles)
				.flatMap(Collection::stream).collect(Collectors.toSet());

		return configurationElementReferenceConverter.toRestConfigurationElementReferences(handles);
	}

	/**
	 * Reports one entry per field, per collection of this repository, that lacks change-detection
	 * support. For example, two collections with three and zero such fields give three entries. An
	 * id with no collections gives an empty list.
	 */
	@GetMapping(value = "/{repositoryId}" + UNSUPPORTED_CHANGE_DETECTION_FIELDS)
	public List<RestCollectionChangeDetectionField> retrieveUnsupportedChangeDetectionFields(
			@PathVariable String repositoryId) {
		List<RepositoryCollection> collections = repositoryCollectionService.list().stream()
				.filter(c -> c.getRepositoryHandle().getId().equals(repositoryId)).collect(Collectors.toList());
		List<RestCollectionChangeDetectionField> unsupportedFields = new ArrayList<>();
		collections.forEach(collection -> {
			String collectionLabel = labelProvider.getLabel(collection);
			// Field support is judged on one exemplar partition per collection, not on every
			// partition.
			CollectionPartition partition = collectionPartitionService.getExemplarCollectionPartition(collection);
			List<Field<?>> fields = collectionChangeDetectionSupportService
					.getFieldsWithoutChangeDetectionSupport(partition);
			fields.forEach(field -> {
				RestField restField = new RestField(field.getIdentity(), field.getLabel());
				unsupportedFields.add(new RestCollectionChangeDetectionField(restField, collection.getId(),
						collectionLabel));
			});
		});

		return unsupportedFields;
	}

	/**
	 * Throws instead of returning a result, and turns the skipping mode on unconditionally, unlike
	 * validateRepository, which turns it on only when asked.
	 */
	private void validateRepositoryConnection(@Nullable RestRepositorySettings settings,
			ArtifactRepository artifactRepository) {
		// Validation runs unless the settings explicitly mark the connection disabled. Null
		// settings or a missing disabled state give an empty Optional and so true; a state with
		// isDisabled true gives false, so a disabled connection can be saved without being
		// reachable.
		boolean shouldValidateRepositoryConnection = Optional.ofNullable(settings)
				.map(RestRepositorySettings::getRepositoryDisabledState).map(s -> !s.isDisabled()).orElse(true);
		if (shouldValidateRepositoryConnection) {
			try {
				repositoryServiceProxyValidateTracker.initializeSkippingValidation();
				repositoryValidationService.validateRepository(artifactRepository);
			} finally {
				repositoryServiceProxyValidateTracker.uninitializeSkippingValidation();
			}
		}
	}

	/**
	 * Combines the stored label, the live metadata and the connector kind into one response
	 * object.
	 */
	private RestRepositoryMetadata initializeRepositoryMetadata(ArtifactRepository repository,
			ArtifactService artifactService, RepositoryMetadata metadata) {
		RestRepositoryMetadata restRepositoryMetadata = new RestRepositoryMetadata();
		restRepositoryMetadata.setRepositoryLabel(repository.getLabel());
		restRepositoryMetadata.setRepositoryMetadata(metadata);
		restRepositoryMetadata.setConnectorKind(artifactService.getConnector().getKind());
		return restRepositoryMetadata;
	}

	/**
	 * Only ValidationException is turned into an error result; any other exception propagates. The
	 * skipping mode is switched on only when requested, but always switched off afterwards.
	 */
	private RestConnectionValidationResult validateRepository(ArtifactRepository currentArtifactRepository,
			boolean skipDisabledRepositoryValidation) {
		try {
			if (skipDisabledRepositoryValidation) {
				repositoryServiceProxyValidateTracker.initializeSkippingValidation();
			}
			repositoryValidationService.validateRepository(currentArtifactRepository);
			return restConnectionValidationResultFactory.createOk();
		} catch (ValidationException e) {
			return restConnectionValidationResultFactory.createError(e);
		} finally {
			repositoryServiceProxyValidateTracker.uninitializeSkippingValidation();
		}
	}

	/**
	 * Starts from the stored settings or defaults, so fields the REST settings leave out keep
	 * their current values.
	 */
	private void updateOrCreateSettings(ArtifactRepository artifactRepository, RestRepositorySettings repositorySettings) {
		RepositorySettingsBuilder settingsBuilder = repositorySettingsService
				.retrieveOrDefaults(artifactRepository.toHandle()).toBuilder();
		RepositorySettings settings = settingsConverter.toModel(settingsBuilder, repositorySettings);
		repositorySettingsService.createOrUpdate(settings);
	}

	/**
	 * Falls back to default settings when none are stored, so the response always carries a
	 * settings object.
	 */
	private RestRepository restRepositoryWithSettings(ArtifactConnector connector, ArtifactRepository repository) {
		RestRepository restRepository = repositoryModelConverter.toModelRepository(repository, connector);
		restRepository.setRepositorySettings(settingsConverter.toRest(repositorySettingsService
				.retrieveOrDefaults(repository.toHandle())));
		return restRepository;
	}

	/*
	 * When a connection's location is changed, the existing secret values of
	 * the connection and of its authentication settings are cleared.
	 */
	private ArtifactRepository retrieveRepositoryWithSecretsClearedIfLocationHasChanged(
			ArtifactRepository inputRepository, String repositoryId) {
		// Compares the stored LOCATION with the input's. When they are equal, the stored
		// repository is returned as is, secrets included.
		ArtifactRepository previousRepository = artifactRepositoryRegistry.retrieveById(repositoryId);
		if (previousRepository.getAttributeChecked(RepositoryFields.LOCATION).equals(
				inputRepository.getAttribute(RepositoryFields.LOCATION))) {
			return previousRepository;
		}

		// location has changed, clear secrets
		ArtifactRepositoryBuilder builder = previousRepository.copy();
		// The secret fields are collected into a list first, so every attribute is cleared after
		// the field scan has finished.
		getSecretFields(builder).forEach(builder::clearAttribute);

		// Authentication settings form a separate entity with their own fields, so their secrets
		// are cleared on their own copy, which is then attached to the rebuilt repository.
		AuthenticationSettingsBuilder authenticationSettings = previousRepository.getAuthenticationSettings().copy();
		getSecretFields(authenticationSettings).forEach(authenticationSettings::clearAttribute);
		builder.authenticationSettings(authenticationSettings.create());

		return builder.create();
	}

	/**
	 * Lists the fields of the entity whose isSecret flag is set; an entity with no secret fields
	 * gives an empty list.
	 */
	private List<Field<?>> getSecretFields(Entity entity) {
		return FieldIterable.from(entity).stream().filter(Field::isSecret).collect(Collectors.toList());
	}

	/**
	 * Rejects both null and empty ids with the same message.
	 */
	private void validateRepositoryId(@Nullable String repositoryId) {
		WebServicePreconditions.validateNotNullOrEmpty(repositoryId, "Must provide a connection Id.");
	}

	private void validateRepositoryNotNull(RestRepository repository) {
		WebServicePreconditions.validateNotNull(repository, "Must provide a connection.");
	}

	/**
	 * Checks the date only when settings are present, the disabled state is present and not
	 * disabled, and a date is set. In that case the date must be strictly later than now: tomorrow
	 * passes, yesterday fails, and disabled=true ignores the date.
	 */
	private void validateScheduledConnectionShutOffDate(RestRepository repository) {
		Instant now = Instant.now().atZone(ZoneId.systemDefault()).toInstant();
		Optional.ofNullable(repository.getRepositorySettings()).map(RestRepositorySettings::getRepositoryDisabledState)
				.filter(restRepositoryDisabledState -> !restRepositoryDisabledState.isDisabled())
				.map(RestRepositoryDisabledState::getDate)
				.ifPresent(date -> WebServicePreconditions.validate(date.isAfter(now),
						"Scheduled Connection Shut Off date must be in the future."));
	}

	/**
	 * Rejects a null or empty connector kind before the connector lookup.
	 */
	private void validateKind(String kind) {
		WebServicePreconditions.validateNotNullOrEmpty(kind, "Must provide a kind.");
	}
}
