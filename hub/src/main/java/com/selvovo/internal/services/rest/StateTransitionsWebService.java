/*
 * Serves REST endpoints that read, create, update and delete state transition configurations
 * scoped to a repository collection. Each per-collection call first resolves the collection by id,
 * then reads the configuration ids listed in that collection's model mapping. Single-item reads,
 * updates and deletes are rejected unless the path id is in that list. Create and update are
 * passed to StateTransitionsController, while reads and deletes call the configuration service
 * directly and convert results with the converter. The list endpoint instead walks every model
 * mapping and pairs each with a collection through its model mapping id.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationService;
import com.selvovo.internal.services.rest.converters.StateTransitionConfigurationConverter;
import com.selvovo.services.rest.model.RestStateTransitionConfiguration;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for state transitions, addressed by collection id; create and update go through
 * the controller so validation and mapping upkeep apply.
 */
@RestController
@RequestMapping("/api/state-transitions")
public class StateTransitionsWebService {

	/**
	 * Used only at debug level, when a mapped id no longer resolves to a stored configuration.
	 */
	private final Logger logger = LoggerFactory.getLogger(StateTransitionsWebService.class);

	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionCapabilitiesService capabilitiesService;
	private final RepositoryCollectionModelMappingService modelMappingService;
	private final StateTransitionConfigurationService configurationService;
	private final StateTransitionConfigurationConverter configurationConverter;
	private final StateTransitionsController stateTransitionsController;
	private final LabelProvider labelProvider;

	/**
	 * All collaborators are stored in final fields, so the instance carries no per-request state
	 * between calls.
	 */
	@Inject
	StateTransitionsWebService(RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionCapabilitiesService capabilitiesService,
			RepositoryCollectionModelMappingService modelMappingService,
			StateTransitionConfigurationService stateTransitionConfigurationService,
			StateTransitionConfigurationConverter stateTransitionConfigurationConverter,
			StateTransitionsController stateTransitionsController,
			LabelProvider labelProvider) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.capabilitiesService = capabilitiesService;
		this.modelMappingService = modelMappingService;
		this.configurationService = stateTransitionConfigurationService;
		this.configurationConverter = stateTransitionConfigurationConverter;
		this.stateTransitionsController = stateTransitionsController;
		this.labelProvider = labelProvider;
	}

	@GetMapping("/transition-capabilities/{collectionId}")
	public Map<String, Boolean> getTransitionCapabilities(@PathVariable String collectionId) {
		// The collection is resolved before the capability check, and the answer is returned under
		// one fixed key, e.g. {"supportsTransitions": true}.
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		return ImmutableMap.of(
				"supportsTransitions", capabilitiesService.supportsTransitions(collection));
	}

	/**
	 * Lists configurations across all mappings; names are prefixed with the owning collection's
	 * label, e.g. "Alpha - Defects".
	 */
	@GetMapping("/list")
	public List<RestStateTransitionConfiguration> listAllStateTransitions() {
		// The mapping-to-configurations function is built once per request, so the collection list
		// is fetched once. Results keep mapping order, then id order within each mapping.
		return modelMappingService.list().stream()
				.map(toStateTransitionConfigurations())
				.flatMap(Collection::stream)
				.map(configurationConverter::toRest)
				.collect(Collectors.toList());
	}

	@GetMapping("/{collectionId}")
	public List<RestStateTransitionConfiguration> retrieveStateTransitions(
			@PathVariable String collectionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		// Ids whose configuration is gone are dropped rather than failing the request. For
		// example, ids [a, b, c] with b deleted return two entries in mapping order. Unlike the
		// list endpoint, names are not prefixed with the collection label.
		return getCollectionStateTransitionIds(collection).stream()
				.map(this::retrieveIfPresent)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.map(configurationConverter::toRest)
				.collect(Collectors.toList());
	}

	/**
	 * The id must be listed in the collection's mapping, so a configuration cannot be read through
	 * another collection's path.
	 */
	@GetMapping("/{collectionId}/{stateTransitionId}")
	public RestStateTransitionConfiguration retrieveStateTransition(
			@PathVariable String collectionId,
			@PathVariable String stateTransitionId) {

		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		// Membership is checked before the configuration is read, so an existing id that belongs
		// to another collection is rejected without being loaded.
		validateCollectionHasStateTransition(collection, stateTransitionId);

		// Here a listed id whose configuration was deleted is not skipped; any NotFoundException
		// from the service propagates instead.
		return configurationConverter.toRest(configurationService.retrieve(stateTransitionId));
	}

	/**
	 * A new configuration must arrive without an id.
	 */
	@PostMapping("/{collectionId}")
	public RestStateTransitionConfiguration createStateTransition(@PathVariable String collectionId,
			@RequestBody RestStateTransitionConfiguration restStateTransition) {
		WebServicePreconditions.validateEquals(restStateTransition.getId(), null,
				"StateTransition id must not be set on creation.");
		// The collection id is passed on without being resolved or checked here, unlike the other
		// per-collection endpoints.
		return stateTransitionsController.create(collectionId, restStateTransition);
	}

	/**
	 * Body id must be present and equal the path id, and like for retrieve and delete the id must be
	 * listed in the collection's mapping.
	 */
	@PostMapping("/{collectionId}/{stateTransitionId}")
	public RestStateTransitionConfiguration updateStateTransition(@PathVariable String collectionId,
			@PathVariable String stateTransitionId,
			@RequestBody RestStateTransitionConfiguration restStateTransition) {
		// The null check runs before the equality check, so a body without an id gets this message
		// rather than the mismatch one. For example, path "t1" with a null body id fails here.
		WebServicePreconditions.validateNotNull(restStateTransition.getId(), "StateTransition must have an id.");
		WebServicePreconditions.validateEquals(stateTransitionId, restStateTransition.getId(),
				"StateTransition id and path id must match.");
		// Body checks come first, so a malformed request fails before any collection lookup.
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		validateCollectionHasStateTransition(collection, stateTransitionId);
		return stateTransitionsController.update(collectionId, restStateTransition);
	}

	/**
	 * Only the configuration is deleted; its id is not removed from the mapping here, which is why
	 * listing tolerates missing ids.
	 */
	@DeleteMapping("/{collectionId}/{stateTransitionId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteStateTransition(@PathVariable String collectionId, @PathVariable String stateTransitionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		validateCollectionHasStateTransition(collection, stateTransitionId);
		// Deletion is reached only after the membership check passes, so one collection's path
		// cannot remove another collection's configuration.
		configurationService.delete(stateTransitionId);
	}

	private void validateCollectionHasStateTransition(
			RepositoryCollection collection,
			String stateTransitionId) {
		// The membership test is a linear contains over the mapping's id list. The message
		// placeholders {0} and {1} are filled with the transition id and the collection id.
		WebServicePreconditions.validate(getCollectionStateTransitionIds(collection).contains(stateTransitionId),
				"State transition {0} not found in collection {1}", stateTransitionId, collection.getId());
	}

	/**
	 * Turns a missing configuration into an empty Optional so that stream callers can filter it
	 * out. Exceptions other than NotFoundException still propagate.
	 */
	private Optional<StateTransitionConfiguration> retrieveIfPresent(String id) {
		try {
			return Optional.of(configurationService.retrieve(id));
		}
		catch (NotFoundException e) {
			logger.debug("Configuration not found for id " + id, e);
			return Optional.empty();
		}
	}

	/**
	 * A collection without a mapping yields an empty list rather than an error.
	 */
	private List<String> getCollectionStateTransitionIds(RepositoryCollection collection) {
		return modelMappingService.getModelMapping(collection)
				.map(RepositoryCollectionModelMapping::getStateTransitionConfigurationIds)
				.orElse(ImmutableList.of());
	}

	/**
	 * Collections are listed once when the function is built, not per mapping. Mappings with no
	 * linked collection contribute nothing, and ids whose configuration is gone are logged at
	 * debug and skipped.
	 */
	private Function<RepositoryCollectionModelMapping, List<StateTransitionConfiguration>> toStateTransitionConfigurations() {
		// This snapshot is captured by the returned lambda and reused for every mapping it is
		// applied to.
		List<RepositoryCollection> collections = repositoryCollectionService.list();
		return mapping -> {
			// Only the first collection whose model mapping id equals this mapping's id is used.
			// Any further collections that share the same mapping are ignored.
			Optional<RepositoryCollection> collection = collections.stream()
					.filter(c -> mapping.getId().equals(c.getModelMappingId()))
					.findFirst();
			List<StateTransitionConfiguration> configurations = new ArrayList<>();
			if (collection.isPresent()) {
				String collectionLabel = labelProvider.getLabel(collection.get());
				for (String id : mapping.getStateTransitionConfigurationIds()) {
					try {
						StateTransitionConfiguration configuration = configurationService.retrieve(id);

						// The prefixed name is set on the builder from copy(), and create() builds
						// the result. For example, label "Core" and name "Bugs" give "Core -
						// Bugs".
						configurations.add(configuration.copy()
								.name(MessageFormat.format("{0} - {1}", collectionLabel, configuration.getName()))
								.create());
					}
					catch (NotFoundException e) {
						logger.debug("Configuration not found for id " + id, e);
					}
				}
			}
			// A mapping that matched no collection returns this empty list, which contributes no
			// elements when the caller flattens the results.
			return configurations;
		};
	}
}
