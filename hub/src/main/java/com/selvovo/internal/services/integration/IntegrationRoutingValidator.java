/*
 * Validates the routing of an integration and remembers, per integration id, which routes have
 * invalid containment routing so getInvalidRoutes can return them later. validate runs four checks
 * on each collection pair in turn: whether route configuration is incomplete, whether route filter
 * predicates are valid, whether a routed target collection supports artifact creation, and whether
 * containment routing is valid. Each check adds ApplicationErrors to one shared builder. The
 * containment check looks at every route target's containment schema: container-link fields that
 * are required, judged by the field itself or by the same field in the partition's artifact
 * schema, must be reached by routing or have a mapping from the model. The invalid-route multimap
 * is shared across calls and guarded by synchronizing on it, and each validate call replaces the
 * integration's earlier entries.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.integration.IntegrationInvalidRouteProvider;
import com.selvovo.services.integration.RoutingService;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationRoutingValidator implements IntegrationInvalidRouteProvider {

    /**
     * Used as the containment error detail when a route is invalid but no field labels were
     * collected, for example when the last container attribute cannot be resolved.
     */
    static final String INVALID_CONTAINER_ROUTING_MESSAGE = "The artifact routing for this integration is invalid because this route endpoint cannot be routed to.";

    private final CollectionService collectionService;
    private final ArtifactModelService artifactModelService;
    private final LabelProvider labelProvider;
    private final RoutingService routingService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService;
    private final HubContextService contextService;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final CollectionPartitionService collectionPartitionService;
    private final MappedFieldsFinder mappedFieldsFinder;


    /**
     * Keyed by integration id; ArrayListMultimap is not thread-safe, so every access below
     * synchronizes on this field.
     */
    private final Multimap<String, Route> invalidRoutesByIntegration = ArrayListMultimap.create();

    @Inject
    IntegrationRoutingValidator(CollectionService collectionService, ArtifactModelService artifactModelService, LabelProvider labelProvider,
            RoutingService routingService, RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService, HubContextService contextService,
            CollectionPartitionSchemaService collectionPartitionSchemaService, CollectionPartitionService collectionPartitionService,
            MappedFieldsFinder mappedFieldsFinder) {
        this.collectionService = collectionService;
        this.artifactModelService = artifactModelService;
        this.labelProvider = labelProvider;
        this.routingService = routingService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.repositoryCollectionCapabilitiesService = repositoryCollectionCapabilitiesService;
        this.contextService = contextService;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.collectionPartitionService = collectionPartitionService;
        this.mappedFieldsFinder = mappedFieldsFinder;
    }

    public List<ApplicationError> validate(Integration integration) {
        // Errors from all pairs collect here, ordered by pair and then by the order of the four
        // checks.
        ImmutableList.Builder<ApplicationError> applicationErrorBuilder = ImmutableList.builder();
        ImmutableList.Builder<Route> invalidRoutesBuilder = ImmutableList.builder();

        List<CollectionPair> collectionPairs = integration.getCollectionPairs();
        for (CollectionPair pair : collectionPairs) {
            validateRouteConfigurationComplete(applicationErrorBuilder, integration, pair);
            validateRoutePredicates(applicationErrorBuilder, integration, pair);
            validateRouteTargetsSupportCreation(applicationErrorBuilder, integration, pair);
            validateContainmentRoutingIsValid(applicationErrorBuilder, integration, pair, invalidRoutesBuilder);
        }

        // Runs even when no route is invalid, so an integration that has become valid clears its
        // earlier entries.
        updateInvalidRoutes(integration, invalidRoutesBuilder.build());

        return applicationErrorBuilder.build();
    }

    private void updateInvalidRoutes(Integration integration, List<Route> invalidRoutes) {
        synchronized (invalidRoutesByIntegration) {
            // Remove and put happen under one lock, so a concurrent reader never sees a
            // half-replaced set.
            invalidRoutesByIntegration.removeAll(integration.getId());
            invalidRoutesByIntegration.putAll(integration.getId(), invalidRoutes);
        }
    }

    @Override
    public List<Route> getInvalidRoutes(Integration integration) {
        synchronized (invalidRoutesByIntegration) {
            // The copy is taken inside the lock, so callers get a snapshot unaffected by later
            // validation; an unknown id gives an empty list.
            return ImmutableList.copyOf(invalidRoutesByIntegration.get(integration.getId()));
        }
    }

    private void validateRouteTargetsSupportCreation(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair) {
        // Only checked when some route has a target; without routing, or with target-less routes,
        // the repository collection is not looked up.
        if (targetCollectionUsedAsTargetInRouting(pair)) {
            RepositoryCollection collection = repositoryCollectionService.retrieve(pair.getTargetCollectionId());
            if (!supportsArtifactCreation(collection)) {
                String detailMessage = MessageFormat
                        .format("Collection \"{0}\" cannot be configured as the target of a route as it does not support artifact creation.",
                                labelProvider.getLabel(collection));
                builder.add(newErrorBuilder(ApplicationErrorType.UNSUPPORTED_ARTIFACT_CREATION, integration)
                        .detailMessage(detailMessage).create());
            }
        }
    }

    private boolean targetCollectionUsedAsTargetInRouting(CollectionPair pair) {
        // A missing routing counts as no target use.
        return pair.getRouting()
                .map(routing -> (routing.getRoutes().stream().anyMatch(route -> !route.getRouteTargets().isEmpty())))
                .orElse(false);
    }

    private boolean supportsArtifactCreation(RepositoryCollection collection) {
        return repositoryCollectionCapabilitiesService.supportsArtifactCreation(collection);
    }

    private void validateRouteConfigurationComplete(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair) {
        // At most one error per pair, however many of its routes lack configuration.
        if (hasIncompletelyConfiguredConditionalRoutes(pair)) {
            String detailMessage = MessageFormat
                    .format("Collections \"{0}\" and \"{1}\" are missing configuration for some specified routes.",
                            getCollectionLabel(pair.getSourceCollectionId()),
                            getCollectionLabel(pair.getTargetCollectionId()));
            builder.add(newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_HAVE_COMPLETE_ROUTE_CONFIGURATION,
                    integration).detailMessage(detailMessage).create());
        }
    }

    private boolean hasIncompletelyConfiguredConditionalRoutes(CollectionPair pair) {
        // The per-route test is delegated to routingService.hasMissingConfiguration.
        return pair.getRouting().map(routing -> routing.getRoutes().stream().anyMatch(routingService::hasMissingConfiguration)).orElse(false);
    }

    private void validateRoutePredicates(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair) {
        // The source collection is retrieved before routing presence is checked, so the lookup
        // happens even for pairs without routing.
        Collection sourceCollection = retrieveCollection(pair.getSourceCollectionId());
        String artifactModelId = sourceCollection.getArtifactModelId();
        // Without an artifact model id on the source collection, predicates are not validated at
        // all.
        if (pair.getRouting().isPresent() && artifactModelId != null) {
            ArtifactModel model = artifactModelService.retrieve(artifactModelId);
            Stream<List<ArtifactFilterPredicate>> predicates = getConfiguredPredicates(pair.getRouting().get());
            predicates.forEach(subpredicates -> validatePredicate(subpredicates, builder, integration, model));
        }
    }

    private Stream<List<ArtifactFilterPredicate>> getConfiguredPredicates(Routing routing) {
        List<List<ArtifactFilterPredicate>> predicates = new ArrayList<>();
        // One list per route, so each route is validated separately and can yield its own error.
        for (Route route : routing.getRoutes()) {
            predicates.add(getConfiguredPredicates(route));
        }
        return predicates.stream();
    }

    private List<ArtifactFilterPredicate> getConfiguredPredicates(Route route) {
        // Targets without a filter predicate contribute nothing to the route's list.
        return route.getRouteTargets().stream()
                .map(RouteTarget::getArtifactFilterPredicate)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private void validatePredicate(List<ArtifactFilterPredicate> predicates, ImmutableList.Builder<ApplicationError> builder,
            Integration integration, ArtifactModel model) {
        // A fresh status per route; all predicates of that route write into it, so a route
        // produces at most one error carrying the status's message and exception.
        ValidationStatus validationStatus = new ValidationStatus();
        predicates.forEach(p -> p.validate(validationStatus, artifactModelService, model));
        if (validationStatus.isError()) {
            builder.add(newErrorBuilder(ApplicationErrorType.INTEGRATION_CONDITIONAL_ROUTE_INVALID, integration)
                    .detailMessage(validationStatus.getMessage()).exception(validationStatus.getException()).create());
        }
    }

    private void validateContainmentRoutingIsValid(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair, ImmutableList.Builder<Route> invalidRoutesBuilder) {
        // Filled as a side effect of the containment checks and then used to build the error
        // message.
        Set<Field<?>> invalidContainmentFields = new HashSet<>();
        List<Route> routesWithInvalidContainmentRouting = getFlowingRoutesWithInvalidContainmentRouting(pair, invalidContainmentFields);
        // One error per pair, naming the target collection and every invalid field label gathered
        // across its routes.
        if (!routesWithInvalidContainmentRouting.isEmpty()) {
            Collection collection = retrieveCollection(pair.getTargetCollectionId());
            Set<String> fieldLabels = invalidContainmentFields.stream().map(Field::getLabel).collect(ImmutableSet.toImmutableSet());
            // The cause context is set again here with both integration and target collection, on
            // top of the integration-only context from newErrorBuilder.
            builder.add(newErrorBuilder(ApplicationErrorType.INTEGRATION_CONTAINER_ROUTING_INVALID, integration)
                    .detailMessage(buildContainmentDetailMessage(collection, fieldLabels)).causeContext(contextService.create(integration, collection))
                    .create());
            invalidRoutesBuilder.addAll(routesWithInvalidContainmentRouting);
        }
    }

    private List<Route> getFlowingRoutesWithInvalidContainmentRouting(CollectionPair pair, Set<Field<?>> invalidFields) {
        // Routings for which areArtifactsFlowing is false are skipped; a pair without routing
        // gives an empty list.
        return pair.getRouting().filter(Routing::areArtifactsFlowing)
                .map(r -> routeTargetsWithInvalidContainmentRouting(r, invalidFields))
                .orElseGet(ImmutableList::of);
    }

    private List<Route> routeTargetsWithInvalidContainmentRouting(Routing routing, Set<Field<?>> invalidFields) {
        // A route is invalid when any target fails. A route with no targets passes because
        // allMatch on an empty stream is true. allMatch stops at the first failing target, so
        // later targets in that route add no fields to invalidFields.
        return routing.getRoutes().stream()
                .filter(route -> !route.getRouteTargets().stream()
                            .allMatch(target -> isValidContainmentRouteTarget(target, invalidFields)))
                .collect(ImmutableList.toImmutableList());
    }

    private boolean isValidContainmentRouteTarget(RouteTarget routeTarget, Set<Field<?>> invalidFields) {
        Schema containmentSchema = routeTarget.getContainmentSchema();
        List<ContainerAttribute> containerAttributes = routeTarget.getContainerAttributes();

        // Neither container attributes nor any ContainerLink field exist, so there is nothing to
        // route or map.
        if (hasNoContainerAttributesAndNoContainerLinkFields(containerAttributes, containmentSchema)) {
            return true; // no configuration required
        }

        String collectionPartitionId = routeTarget.getCollectionPartitionId();
        if (containerAttributes.isEmpty()) {
            // no container attributes, so every required container field of the schema must be mapped from the model
            Set<Field<?>> unmappedRequiredFields = getUnmappedRequiredContainerFields(collectionPartitionId, containmentSchema.getFields());
            invalidFields.addAll(unmappedRequiredFields);
            return unmappedRequiredFields.isEmpty();
        } else {
            // Only the last container attribute is used; its field is resolved against the
            // containment schema. If it cannot be resolved, the target is invalid without adding
            // any field.
            Optional<Field<ContainerLink>> routeEndpointField =
                    Iterables.getLast(containerAttributes)
                            .getField()
                            .resolveWithin(containmentSchema);

            return routeEndpointField.map(field -> {
                // Only fields that depend on the endpoint field need mapping, because the endpoint
                // field itself is covered by the routing.
                Set<Field<?>> unmappedRequiredFieldsOfField = getUnmappedRequiredContainerFields(collectionPartitionId, getFieldsDependentOnField(field, containmentSchema));
                invalidFields.addAll(unmappedRequiredFieldsOfField);
                return unmappedRequiredFieldsOfField.isEmpty();
            }).orElse(false);
        }
    }

    private boolean hasNoContainerAttributesAndNoContainerLinkFields(List<ContainerAttribute> containerAttributes, Schema containmentSchema) {
        // Both conditions must hold; container attributes alone, or a single ContainerLink field
        // in the schema, mean configuration is needed.
        return containerAttributes.isEmpty() && containmentSchema.getFields().stream().noneMatch(isContainerField());
    }

    private Set<Field<?>> getUnmappedRequiredContainerFields(String collectionPartitionId, List<Field<?>> fields) {
        // The partition's artifact schema is looked up once per call and used to judge
        // requiredness for every field.
        Schema artifactSchema = getArtifactSchema(collectionPartitionId);

        return fields.stream()
                .filter(isRequiredContainerField(artifactSchema)
                        .and(hasMappingFromModel(collectionPartitionId).negate()))
                .collect(ImmutableSet.toImmutableSet());
    }

    private Schema getArtifactSchema(String collectionPartitionId) {
        return collectionPartitionSchemaService.getArtifactSchema(collectionPartitionService.retrieve(collectionPartitionId));
    }

    private List<Field<?>> getFieldsDependentOnField(Field<?> field, Schema schema) {
        // The field is excluded even if it lists itself among its own dependencies.
        return schema.getFields().stream()
                .filter(Predicates.not(field::equals))
                .filter(f -> f.dependencies().contains(field))
                .collect(Collectors.toList());
    }

    private Predicate<Field<?>> hasMappingFromModel(String collectionPartitionId) {
        // The enclosing repository collection is resolved once, when the predicate is built, not
        // once per field.
        RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);

        // A field counts as mapped only when the finder returns a result with at least one mapping
        // to the collection; an empty result or empty mappings count as unmapped.
        return field -> mappedFieldsFinder.findMappedFieldsForRepositoryField(field, collection)
                .filter(m -> !m.getMappingsToCollection().isEmpty())
                .isPresent();
    }

    private Predicate<Field<?>> isRequiredContainerField(Schema additionalSchemaToCheckRequiredness) {
        // The type must be ContainerLink; requiredness is tested first on the field itself and
        // then on the artifact schema's field with the same identity.
        return field ->
                ContainerLink.class.equals(field.getType()) &&
                        (isRequiredAndNotReadOnly(field)
                                || fieldWithIdIsRequiredInSchema(field, additionalSchemaToCheckRequiredness));
    }

    private Predicate<Field<?>> isContainerField() {
        return field -> ContainerLink.class.equals(field.getType());
    }

    private boolean fieldWithIdIsRequiredInSchema(Field<?> field, Schema schema) {
        // A field missing from the schema yields null, which is wrapped so the check returns
        // false.
        return Optional.ofNullable(schema.getFieldByIdentity(field.getIdentity()))
                .filter(this::isRequiredAndNotReadOnly)
                .isPresent();
    }

    /**
     * A read-only field never counts as required, even when marked required.
     */
    private boolean isRequiredAndNotReadOnly(Field<?> field) {
        return field.isRequired() && !field.isReadOnly();
    }

    private String getCollectionLabel(String collectionId) {
        return labelProvider.getLabel(retrieveCollection(collectionId));
    }

    private Collection retrieveCollection(String collectionId) {
        return collectionService.retrieve(collectionId);
    }

    private ApplicationErrorBuilder newErrorBuilder(ErrorType errorType, Integration integration) {
        // Every error starts with the integration as its cause context.
        return ApplicationError.builder(errorType).causeContext(contextService.create(integration));
    }

    private String buildContainmentDetailMessage(Collection collection, Set<String> invalidFieldsLabels) {
        // No field labels means the failure came from an unresolvable endpoint field, so the
        // generic message is used.
        if (invalidFieldsLabels.isEmpty()) {
            return INVALID_CONTAINER_ROUTING_MESSAGE;
        }

        // Example: labels A and B join to "A", "B", in the iteration order of the label set.
        String joinedFieldLabels = invalidFieldsLabels.stream().collect(Collectors.joining("\", \"", "\"", "\""));

        return MessageFormat.format("The following fields in collection \"{0}\" must either be included in routing or mapped in relationship mapping: {1}",
                labelProvider.getLabel(collection),
                joinedFieldLabels);
    }
}
