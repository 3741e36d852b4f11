/*
 * Checks a scenario that uses the containment synchronization style and returns an error list; an
 * empty list means it passed. Two checks run in turn. First, each repository collection used by a
 * work-item or containment integration must show a single artifact type across its partitions.
 * Second, for container collections on the left side and then the right side of containment
 * integrations, a pair whose source shares its type with another container on that side needs a
 * routing filter when it routes artifacts, and that filter's fields must be mapped both ways. All
 * lookups go through the injected services, and each call keeps its working state in local lists
 * and maps.
 */
package com.selvovo.internal.hub.sync;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionFieldsService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactAttributeFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.integration.route.RoutingFilter;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ContainmentScenarioValidationRule extends ValidationRule<IntegrationScenario> {
    /**
     * The injected services are the only fields, so repeated validate calls share no state beyond
     * what those services hold.
     */
    private final HubContextService contextService;
    private final IntegrationService integrationService;
    private final CollectionPartitionService collectionPartitionService;
    private final CollectionService collectionService;
    private final LabelProvider labelProvider;
    private final MappedFieldsFinder mappedFieldsFinder;
    private final ArtifactModelService artifactModelService;
    private final CollectionPartitionFieldsService collectionPartitionFieldsService;

    @Inject
    ContainmentScenarioValidationRule(HubContextService contextService, IntegrationService integrationService,
            CollectionPartitionService collectionPartitionService, CollectionService collectionService,
            LabelProvider labelProvider, MappedFieldsFinder mappedFieldsFinder,
            ArtifactModelService artifactModelService,
            CollectionPartitionFieldsService collectionPartitionFieldsService) {
        this.contextService = contextService;
        this.integrationService = integrationService;
        this.collectionPartitionService = collectionPartitionService;
        this.collectionService = collectionService;
        this.labelProvider = labelProvider;
        this.mappedFieldsFinder = mappedFieldsFinder;
        this.artifactModelService = artifactModelService;
        this.collectionPartitionFieldsService = collectionPartitionFieldsService;
    }

    /**
     * Errors are added in a fixed order: single-type errors for work-item integrations, then for
     * containment integrations, then routing errors for the left container side, then for the
     * right.
     */
    @Override
    public List<ApplicationError> validate(IntegrationScenario scenario) {
        List<ApplicationError> errors = new ArrayList<>();
        List<Integration> containerIntegrations = getIntegrations(scenario,
                SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE);

        // A scenario with no containment-style integration gets an empty list, and its work-item
        // integrations are not checked at all.
        if (containerIntegrations.isEmpty()) {
            return errors;
        }

        // The work-item integrations are used only for the single-type check below.
        List<Integration> containmentScenarioWorkItemIntegrations = getIntegrations(scenario,
                SynchronizationIntegrationStylesConfiguration.WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE);

        // Only collections that are RepositoryCollections of type CONTAINER are kept, and each
        // collection id counts once even if several integrations share it.
        List<RepositoryCollection> leftContainerCollections = getContainerCollections(containerIntegrations,
                Integration::getLeftCollectionIds);

        List<RepositoryCollection> rightContainerCollections = getContainerCollections(containerIntegrations,
                Integration::getRightCollectionIds);

        errors.addAll(validateEveryCollectionHasSingleType(containmentScenarioWorkItemIntegrations));
        errors.addAll(validateEveryCollectionHasSingleType(containerIntegrations));

        // Each side is checked on its own, so two collections count as sharing a type only when
        // both sit on the same side.
        errors.addAll(
                validateRoutingForIntegrationsWithMultipleCollectionsOfSameType(containerIntegrations,
                        leftContainerCollections));

        errors.addAll(
                validateRoutingForIntegrationsWithMultipleCollectionsOfSameType(containerIntegrations,
                        rightContainerCollections));

        return errors;
    }

    /**
     * A collection pair is checked only when its source is one of the given collections and has a
     * type list. It fails when that exact type list belongs to more than one of those collections
     * and the pair's routing is present with artifacts flowing. Routes with no routing filter give
     * one routing error. A present filter is checked for field mappings instead. At most one of
     * these two branches can fire for a pair.
     */
    private List<ApplicationError> validateRoutingForIntegrationsWithMultipleCollectionsOfSameType(
            List<Integration> integrations, List<RepositoryCollection> collections) {
        List<ApplicationError> errors = new ArrayList<>();

        // collectionIdToType maps a collection id to its type-id list; typeFrequency counts
        // collections per identical list, e.g. containers A and B both with ["t1"] give ["t1"]=2.
        Map<String, List<String>> collectionIdToType = new HashMap<>();
        Map<List<String>, Long> typeFrequency = new HashMap<>();
        populateTypeInformation(collections, collectionIdToType, typeFrequency);

        for (Integration integration : integrations) {
            for (CollectionPair collectionPair : integration.getCollectionPairs()) {

                // Skips pairs whose source is on the other side, is not a container, or whose
                // exemplar partition has no TYPE field.
                if (!collectionIdToType.containsKey(collectionPair.getSourceCollectionId())) {
                    continue;
                }

                List<String> sourceType = collectionIdToType.get(collectionPair.getSourceCollectionId());
                // The lookup is never null here, because every list stored in collectionIdToType
                // was also counted into typeFrequency.
                boolean hasMultipleCollectionsOfSameType = typeFrequency.get(sourceType) > 1;

                if (hasMultipleCollectionsOfSameType && collectionPair.getRouting().isPresent() && collectionPair
                        .getRouting().get().areArtifactsFlowing()) {
                    Routing routing = collectionPair.getRouting().get();
                    // Routing with an empty route list and no filter passes.
                    if (!routing.getRoutes().isEmpty() && !routing.getRoutingFilter().isPresent()) {
                        // The error's cause context holds every integration passed in, not just
                        // the one that failed.
                        errors.add(createInvalidContainmentScenarioRoutingError(integration, integrations));
                    }

                    if (routing.getRoutingFilter().isPresent()) {
                        errors.addAll(validateRoutingFilter(integration, collectionPair,
                                routing.getRoutingFilter().get()));
                    }
                }
            }
        }

        return errors;
    }

    /**
     * The same filter is checked against the source and the target collection, so a pair can yield
     * up to two errors, returned as an immutable list.
     */
    private List<ApplicationError> validateRoutingFilter(Integration integration, CollectionPair pair,
            RoutingFilter filter) {
        List<ApplicationError> errors = new ArrayList<>();

        errors.addAll(validateRoutingFilterFieldsAreMapped(integration, filter, pair.getSourceCollectionId()));
        errors.addAll(validateRoutingFilterFieldsAreMapped(integration, filter, pair.getTargetCollectionId()));

        return ImmutableList.copyOf(errors);
    }

    /**
     * Collections that are not RepositoryCollections are not checked and give no error.
     */
    private List<ApplicationError> validateRoutingFilterFieldsAreMapped(Integration integration, RoutingFilter filter,
            String collectionId) {
        Collection collection = collectionService.retrieve(collectionId);

        if (collection instanceof RepositoryCollection) {

            List<FieldDescriptor<?>> unmappedFields = getUnmappedRoutingFilterFields(filter, collection);

            if (unmappedFields.isEmpty()) {
                return ImmutableList.of();
            } else {
                // One error per collection lists all of its unmapped filter fields together.
                return ImmutableList.of(createMissingRequiredFieldMappingsError(integration, collection,
                        unmappedFields));
            }
        }

        return ImmutableList.of();
    }

    /**
     * Each collection's type is read from its exemplar partition. The type list holds the value
     * ids of the TYPE field and of every field that depends on it, in schema field order, e.g.
     * ["t1","s2"]. A collection whose exemplar lacks the TYPE field is left out of both maps.
     */
    private void populateTypeInformation(List<RepositoryCollection> collections,
            Map<String, List<String>> collectionIdToType, Map<List<String>, Long> typeFrequency) {
        List<List<String>> types = new ArrayList<>();
        collections.forEach(collection -> {
            CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(
                    collection);

            if (exemplarPartition.getSchema().hasField(StandardFields.TYPE)) {

                Field<ValueWithLabel> typeField = exemplarPartition.getSchema().getField(StandardFields.TYPE,
                        ValueWithLabel.class);
                List<String> collectionTypes = exemplarPartition.getSchema().getFields().stream().filter(
                        field -> field.equals(typeField) || field.dependencies().contains(typeField)).map(
                                field -> (ValueWithLabel) exemplarPartition.getAttribute(field)).map(ValueWithLabel::getId).collect(
                                        Collectors.toList());
                collectionIdToType.put(collection.getId(), collectionTypes);
                types.add(collectionTypes);
            }
        });

        // Lists are grouped by equality, so [["a"],["a"],["b"]] becomes {["a"]=2, ["b"]=1}; the
        // same ids in a different order count as a different type.
        typeFrequency.putAll(types.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting())));
    }

    /**
     * Fields are gathered from the whole predicate tree and only those that fail fieldIsMapped are
     * kept; a field referenced twice in the tree is kept twice.
     */
    private List<FieldDescriptor<?>> getUnmappedRoutingFilterFields(RoutingFilter routingFilter,
            Collection collection) {
        if (!(collection instanceof RepositoryCollection)) {
            return ImmutableList.of();
        }
        List<FieldDescriptor<?>> modelFields = getFields(routingFilter.getRoutingFilterPredicate());
        return modelFields.stream().filter(f -> !fieldIsMapped(f, (RepositoryCollection) collection)).collect(
                Collectors.toList());
    }

    /**
     * The model field is first resolved in the schema of the collection's artifact model. A null
     * model id, a field absent from that schema, or no MappedFields found all count as unmapped. A
     * found field counts as mapped only when it has mappings toward the model and toward the
     * collection.
     */
    private <T> boolean fieldIsMapped(FieldDescriptor<T> modelField, RepositoryCollection collection) {
        Optional<Field<T>> resolvedModelField = Optional.ofNullable(collection.getArtifactModelId()).map(
                artifactModelService::retrieve).flatMap(
                        m -> modelField.resolveWithin(m.getArtifactSchemaModel().getSchema()));
        Optional<MappedFields> mappedFields = resolvedModelField.flatMap(
                f -> mappedFieldsFinder.findMappedFieldsForModelField(f, collection));
        return mappedFields.isPresent() && !mappedFields.get().getMappingsToModel().isEmpty()
                && !mappedFields.get().getMappingsToCollection().isEmpty();
    }

    /**
     * Walks And and Or predicates recursively and collects the descriptor of each attribute
     * predicate, e.g. And(a, Or(b, c)) gives [a, b, c]; any other predicate type adds nothing.
     */
    private List<FieldDescriptor<?>> getFields(ArtifactFilterPredicate predicate) {
        if (predicate instanceof ArtifactAttributeFilterPredicate) {
            return ImmutableList.of(((ArtifactAttributeFilterPredicate) predicate).getFieldDescriptor());
        } else if (predicate instanceof OrArtifactFilterPredicate) {
            return ((OrArtifactFilterPredicate) predicate).getPredicates().stream().map(
                    this::getFields).flatMap(java.util.Collection::stream).collect(Collectors.toList());
        } else if (predicate instanceof AndArtifactFilterPredicate) {
            return ((AndArtifactFilterPredicate) predicate).getPredicates().stream().map(
                    this::getFields).flatMap(java.util.Collection::stream).collect(Collectors.toList());
        }
        return ImmutableList.of();
    }

    /**
     * Each integration is checked over all of its collection ids, so a multi-type collection used
     * by two integrations yields two errors, one for each.
     */
    private List<ApplicationError> validateEveryCollectionHasSingleType(List<Integration> integrations) {
        List<ApplicationError> errors = new ArrayList<>();
        integrations.forEach(integration -> {
            List<RepositoryCollection> collections = integration.getCollectionIds().stream().map(
                    collectionService::retrieve).filter(c -> c instanceof RepositoryCollection).map(
                            RepositoryCollection.class::cast).collect(Collectors.toList());
            collections.forEach(collection -> {
                if (collectionHasMultipleTypes(collection)) {
                    errors.add(createMultiTypeCollectionsNotAllowedError(integration, collection));
                }
            });
        });

        return errors;
    }

    /**
     * Returns false when there are no partitions or the first partition has no TYPE field.
     * Otherwise each partition gives a list of its non-null type labels, and true is returned as
     * soon as two different lists have been seen. For example, labels ["Bug"], ["Bug"], ["Task"]
     * return true at the third partition. This check compares labels, while the routing check
     * compares ids.
     */
    private boolean collectionHasMultipleTypes(RepositoryCollection collection) {
        List<CollectionPartition> partitions = collection.getCollectionPartitionIds().stream().map(
                collectionPartitionService::retrieve).collect(Collectors.toList());

        if (partitions.isEmpty() || !partitions.get(0).getSchema().hasField(StandardFields.TYPE)) {
            return false;
        }

        Set<List<String>> typeLabels = new HashSet<>();
        for (CollectionPartition partition : partitions) {
            List<Field<ValueWithLabel>> typeFields = collectionPartitionFieldsService.getTypeFields(partition);
            List<String> typeLabel = typeFields.stream().map(partition::getAttribute).filter(Objects::nonNull).map(
                    ValueWithLabel::getLabel).collect(Collectors.toList());

            typeLabels.add(typeLabel);
            if (typeLabels.size() > 1) {
                return true;
            }
        }
        return false;
    }

    private ApplicationError createInvalidContainmentScenarioRoutingError(Integration integration,
            List<Integration> integrations) {
        return ApplicationError.builder(
                SynchronizationErrorType.INTEGRATION_CONTAINMENT_SCENARIO_ROUTING_INVALID).detailMessage(
                        MessageFormat.format(
                                "Integration \"{0}\" cannot route away from the side of the container "
                                + "+ work item integration with multiple collections of the same type without a routing filter configured",
                                labelProvider.getLabel(integration))).causeContext(
                                        contextService.create(integrations.toArray())).create();
    }

    private ApplicationError createMissingRequiredFieldMappingsError(Integration integration, Collection collection,
            List<FieldDescriptor<?>> fields) {
        return ApplicationError.builder(
                SynchronizationErrorType.CONTAINER_INTEGRATION_WITH_SHARED_ROUTING_MISSING_REQUIRED_FIELD_MAPPINGS)
                .detailMessage(MessageFormat.format(
                        "Model Fields \"{0}\" must be mapped bidirectionally in collection \"{1}\".",
                        fields.stream().map(FieldDescriptor::logIdentity).collect(Collectors.joining(",")),
                        labelProvider.getLabel(collection))).causeContext(
                                contextService.create(integration, collection)).create();
    }

    private ApplicationError createMultiTypeCollectionsNotAllowedError(Integration integration,
            Collection collection) {
        return ApplicationError.builder(
                SynchronizationErrorType.CONTAINER_INTEGRATION_COLLECTIONS_MUST_BE_SINGLE_TYPE)
                .detailMessage(MessageFormat.format(
                        "Collection \"{0}\" is not eligible for use in integration \"{1}\" because it has multiple artifact types configured.",
                        labelProvider.getLabel(collection),
                        labelProvider.getLabel(integration))).causeContext(
                                contextService.create(integration, collection)).create();
    }

    /**
     * Integrations match by style id rather than by object identity, in the scenario's id order.
     */
    private List<Integration> getIntegrations(IntegrationScenario scenario, IntegrationStyle style) {
        return scenario.getIntegrationIds().stream().map(integrationService::retrieve).filter(
                integration -> integration.getIntegrationStyle().getId().equals(style.getId())).collect(
                        Collectors.toList());
    }

    /**
     * getIdsFunction picks the left or right collection ids of each integration; duplicates are
     * removed before retrieval.
     */
    private List<RepositoryCollection> getContainerCollections(List<Integration> integrations,
            Function<Integration, List<String>> getIdsFunction) {
        return integrations.stream().map(getIdsFunction).flatMap(java.util.Collection::stream).distinct().map(
                collectionService::retrieve).filter(c -> c instanceof RepositoryCollection).map(
                        RepositoryCollection.class::cast).filter(
                                c -> RepositoryCollectionType.CONTAINER.equals(c.getType())).collect(
                                        Collectors.toList());
    }
}
