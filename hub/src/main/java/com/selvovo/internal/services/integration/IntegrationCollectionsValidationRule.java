/*
 * Checks an integration's collections against the constraints of its style and, when the
 * integration is enabled, against rules for sources, targets, artifact models, pair filters and
 * search definitions. validate passes one ImmutableList builder through the private checks, each
 * adding zero or more ApplicationError values, and returns the built list. Collections are looked
 * up by id through CollectionService whenever a check needs them, so one collection may be
 * retrieved several times per call. Unmet style constraints are merged into a single error with a
 * joined detail message, while the other checks add one error per problem found.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.services.collection.RepositorySearchDefinitionPredicates.hasOnlyValueWithLabelOrStringFields;
import static com.selvovo.services.collection.RepositorySearchDefinitionPredicates.isNonStandard;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.integration.RoutingService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationCollectionsValidationRule extends IntegrationValidationRule {

	private final CollectionService collectionService;
	private final ArtifactModelService artifactModelService;
	private final RoutingService routingService;
	private final IntegrationService integrationService;
	private final ConnectorDiscoveryService connectorDiscoveryService;

	@Inject
	IntegrationCollectionsValidationRule(HubContextService contextService, CollectionService collectionService,
			ArtifactModelService artifactModelService, RoutingService routingService, IntegrationService integrationService,
			ConnectorDiscoveryService connectorDiscoveryService) {
		super(contextService);
		this.collectionService = checkNotNull(collectionService);
		this.artifactModelService = checkNotNull(artifactModelService);
		this.routingService = checkNotNull(routingService);
		this.integrationService = checkNotNull(integrationService);
		this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
	}

	@Override
	public List<ApplicationError> validate(Integration model) {
		checkNotNull(model, "Must provide a model");
		ImmutableList.Builder<ApplicationError> builder = ImmutableList.builder();

		validateStyleConstraints(model, builder);

		// Style constraints are checked whether or not the integration is enabled, but the
		// remaining checks run only for enabled integrations, so a disabled integration with no
		// sources or targets gets no source or target error.
		if (model.isEnabled()) {
			validateSources(model, builder);
			validateTargets(model, builder);
			validateMappings(model, builder);
			validatePairFilterReferences(model, builder);
			validateSearchDefinitions(model, builder);
		}

		return builder.build();
	}

	/**
	 * Validates the filter predicates on each collection pair against the artifact model of that
	 * pair's source collection. Pairs with no filter, or whose source collection has no artifact
	 * model, are skipped. Each predicate gets a fresh ValidationStatus and adds its own error when
	 * it fails, so two bad predicates on one pair give two errors.
	 */
	private void validatePairFilterReferences(Integration integration, ImmutableList.Builder<ApplicationError> builder) {
		for (CollectionPair pair : integration.getCollectionPairs()) {
			Collection sourceCollection = collectionService.retrieve(pair.getSourceCollectionId());
			List<ArtifactFilterPredicate> predicates = getFilterPredicates(pair);
			if (!predicates.isEmpty() && sourceCollection.getArtifactModelId() != null) {
				ArtifactModel model = artifactModelService.retrieve(checkNotNull(sourceCollection.getArtifactModelId()));
				predicates.forEach(predicate -> {
					ValidationStatus status = new ValidationStatus();
					predicate.validate(status, artifactModelService, model);
					if (status.isError()) {
						builder.add(createInvalidFilterError(integration, status));
					}
				});
			}
		}
	}

	/**
	 * Returns an empty list when the pair has no artifact filter, which lets the caller skip the
	 * model lookup.
	 */
	private List<ArtifactFilterPredicate> getFilterPredicates(CollectionPair pair) {
		return pair.getArtifactFilter().map(ArtifactFilter::getPredicates)
					.orElseGet(ImmutableList::of);
	}

	/**
	 * Gathers constraint messages, then checks routing separately: an enabled integration whose
	 * style supports routing needs routes of its own or from another container integration in its
	 * enclosing scenario, otherwise a must-have-route error is added.
	 */
	private void validateStyleConstraints(Integration model, ImmutableList.Builder<ApplicationError> builder) {
		ImmutableList.Builder<String> messages = ImmutableList.builder();
		final IntegrationStyle integrationStyle = model.getIntegrationStyle();
		final IntegrationStyleConstraints constraints = integrationStyle.getConstraints();
		validateStyleConstraints(model, messages, constraints);

		if (model.isEnabled() && constraints.isRoutingSupported()) {
			// routes are required
			// if the model falls into a scenario that supports routes, then it's ok
			if (!integrationHasRoutes(model)
					&& !canInheritRoutesFromContainerIntegration(model)) {
				builder.add(createMustHaveRouteError(model));
			}
		}

		// All gathered messages become one error, added after any route error.
		if (!messages.build().isEmpty()) {
			builder.add(createConstraintsNotSatisfiedError(model, messages));
		}
	}

	/**
	 * Only appends messages; it adds no errors itself.
	 */
	private void validateStyleConstraints(Integration model,
			ImmutableList.Builder<String> messages, final IntegrationStyleConstraints constraints) {
		// The arity checks use raw id counts, so a duplicated id counts twice.
		if (!constraints.getLeftCollectionArity().isValid(model.getLeftCollectionIds().size())) {
			messages.add("Too many source collections provided");
		}
		if (!constraints.getRightCollectionPerRepositoryArity().isValid(model.getRightCollectionIds().size())) {
			messages.add("Too many target collections provided");
		}
		// The repository count comes from distinct repository handles, not from the number of
		// target collections.
		if (!constraints.getRightRepositoryArity().isValid(getTargetRepositoryCount(model))) {
			messages.add("Too many target repositories provided");
		}

		// Break combination case as an additional check.
		if (constraints.getRightRepositoryArity().equals(IntegrationStyleConstraints.Arity.MANY)
			&& constraints.getRightCollectionPerRepositoryArity().equals(IntegrationStyleConstraints.Arity.ONE)) {
			// This check reads only the style's constraints, not the model, so every integration
			// of a style declaring MANY repositories with ONE collection each gets this message.
			messages.add("Many target repositories with one collection each is invalid");
		}

		// Verify source collections are the correct type
		for (Collection sourceCollection : collectionsOf(model.getLeftCollectionIds())) {
			// A message is added per offending collection, so two invalid sources put the same
			// text twice into the joined detail message.
			if (!constraints.getLeftCollectionType().contains(sourceCollection, connectorDiscoveryService)) {
				messages.add("Source collection is an invalid type");
			}
		}

		// Verify target collections are the correct type
		for (Collection targetCollection : collectionsOf(model.getRightCollectionIds())) {
			if (!constraints.getRightCollectionType().contains(targetCollection, connectorDiscoveryService)) {
				messages.add("Target collection is an invalid type");
			}
		}
	}

	/**
	 * Counts distinct repository handles among target collections that are repository collections;
	 * other kinds are ignored. Targets in repositories A, A and B give 2, and targets with no
	 * repository collections give 0. Distinctness relies on the handle's equals.
	 */
	private long getTargetRepositoryCount(Integration model) {
		return collectionsOf(model.getRightCollectionIds()).stream().filter(RepositoryCollection.class::isInstance)
				.map(RepositoryCollection.class::cast).map(RepositoryCollection::getRepositoryHandle).distinct()
				.count();
	}

	/**
	 * Adds one error for each repository collection without an artifact model, and one error when
	 * the collections that do have a model disagree. For example, model ids m1, m1 and m2 leave
	 * two entries in the set and produce a single mismatch error.
	 */
	private void validateMappings(Integration integration, ImmutableList.Builder<ApplicationError> builder) {
		Set<String> modelIds = new HashSet<>();

		for (Collection collection : collectionsOf(integration.getCollectionIds())) {
			String collectionModelId = collection.getArtifactModelId();
			if (collectionModelId == null) {
				if (collection instanceof RepositoryCollection) {
					builder.add(createMissingMappingError(integration, collection));
				}
				// Non repository collections do not require an artifact model
			} else {
				modelIds.add(collectionModelId);
			}
		}

		if (modelIds.size() > 1) {
			builder.add(createMismatchedModelsError(integration));
		}
	}

	/**
	 * Only repository collections are checked for a search definition; other collection types are
	 * filtered out first.
	 */
	private void validateSearchDefinitions(Integration integration,
				ImmutableList.Builder<ApplicationError> builder) {
		collectionsOf(integration.getCollectionIds()).stream()
						.filter(RepositoryCollection.class::isInstance)
						.map(RepositoryCollection.class::cast)
						.forEach(collection ->
								validateSearchDefinition(integration, builder, collection));
	}

	private void validateSearchDefinition(Integration integration,
			ImmutableList.Builder<ApplicationError> builder, RepositoryCollection collection) {
		// A collection with no search definition passes; one that has a definition must be both
		// non-standard and made only of string or value-with-label fields, or it gets one error.
		collection.getSearchDefinition().ifPresent(searchDefinition -> {
			if (!isStringOrValueWithLabelNonStandardSearchDefinition(searchDefinition)) {
				builder.add(createInvalidSearchDefinitionError(integration, collection));
			}
		});
	}

	/**
	 * The two predicates are joined with AND, so failing either makes the definition invalid.
	 */
	private boolean isStringOrValueWithLabelNonStandardSearchDefinition(SearchDefinition definition) {
		return hasOnlyValueWithLabelOrStringFields()
				.and(isNonStandard())
				.test(definition);
	}

	private void validateSources(Integration integration, ImmutableList.Builder<ApplicationError> builder) {
		if (integration.getLeftCollectionIds().isEmpty()) {
			builder.add(createIntegrationMustHaveSourceError(integration));
		}
	}

	private void validateTargets(Integration integration, ImmutableList.Builder<ApplicationError> builder) {
		if (integration.getRightCollectionIds().isEmpty()) {
			builder.add(createIntegrationMustHaveTargetError(integration));
		}
	}

	private ApplicationError createIntegrationMustHaveTargetError(Integration integration) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_HAVE_TARGET_COLLECTION, integration).create();
	}

	private ApplicationError createIntegrationMustHaveSourceError(Integration integration) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_HAVE_SOURCE_COLLECTION, integration).create();
	}

	private ApplicationError createMismatchedModelsError(Integration integration) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_HAVE_ALL_COLLECTIONS_ATTACHED_TO_SAME_MODEL, integration)
				.create();
	}

	private ApplicationError createMissingMappingError(Integration integration, Collection collection) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_COLLECTION_MUST_HAVE_MAPPING, integration, collection)
				.create();
	}

	/**
	 * Joins the messages with a comma and space and ends them with a full stop, e.g. "Too many
	 * source collections provided, Source collection is an invalid type."
	 */
	private ApplicationError createConstraintsNotSatisfiedError(Integration model,
			ImmutableList.Builder<String> messages) {
		String detailedMessage = messages.build().stream().collect(Collectors.joining(", "))
				.concat(".");
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_SATISFY_STYLE_CONSTRAINTS, model)
				.detailMessage(detailedMessage)
				.create();
	}

	private ApplicationError createMustHaveRouteError(Integration model) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_HAVE_ROUTE, model).create();
	}

	/**
	 * Carries the predicate's status message and exception into the error so the cause of the
	 * failed filter check is kept.
	 */
	private ApplicationError createInvalidFilterError(Integration model, ValidationStatus status) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_FILTER_INVALID, model)
			.detailMessage(status.getMessage())
			.exception(status.getException())
			.create();
	}

	private ApplicationError createInvalidSearchDefinitionError(Integration integration, Collection collection) {
		return newErrorBuilder(ApplicationErrorType.INTEGRATION_COLLECTION_SEARCH_DEFINITION_INVALID, integration, collection)
				.create();
	}

	/**
	 * Retrieves the ids in list order, keeping duplicates.
	 */
	private List<Collection> collectionsOf(List<String> collectionIds) {
		return collectionIds.stream().map(collectionService::retrieve).collect(Collectors.toList());
	}

	/**
	 * An integration counts as routed when the routing service reports either source collection
	 * partitions or source collections for it.
	 */
	private boolean integrationHasRoutes(Integration integration) {
		return !routingService.getAllSourceCollectionPartitions(integration).isEmpty()
				|| !routingService.getAllSourceCollections(integration).isEmpty();
	}

	/**
	 * Looks at container integrations in the same enclosing scenario, excluding this integration
	 * by id so it cannot meet its own route requirement through this path.
	 */
	private boolean canInheritRoutesFromContainerIntegration(Integration integration) {
		return integrationService.findContainerIntegrationsInEnclosingScenario(integration)
			.stream()
			.filter(i -> !integration.getId().equals(i.getId()))
			.anyMatch(this::integrationHasRoutes);
	}
}
