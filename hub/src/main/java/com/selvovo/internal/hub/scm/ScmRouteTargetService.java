/*
 * Chooses the collection partition, with its container attributes, that an artifact is routed
 * into. Both getRouteTarget overloads call getRouteTargetBasedOnArtifact. It takes the
 * integration's first right collection and loads that collection's partitions. It then reads the
 * source text value of the logical artifact through the text-to-link field mapping and transforms
 * it into an ArtifactLink. The first partition whose project fields equal the linked artifact's
 * fields is chosen. If no link results or no partition matches, the first partition is used. A
 * missing collection id, a missing mapping or a collection with no partitions raises
 * ValidationException.
 */
package com.selvovo.internal.hub.scm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionFieldsService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.integration.RouteTargetService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * {@link RouteTargetService} to find the project, repository or branch to route to.
 * <p>
 * The project, repository or branch is determined from linked text field containing the Hub URL to an artifact and thus
 * the parent container of this linked artifact.
 * <p>
 * In case the linked artifact doesn't have the same attributes as the containers of the integration, the routing needs
 * to be overridden. If the project, repository or branch cannot be determined, the first one from the list is used.
 * 
 */
@Component
@SuppressWarnings("rawtypes")
public class ScmRouteTargetService implements RouteTargetService {

    private final RepositoryCollectionService repositoryCollectionService;

    private final CollectionPartitionService collectionPartitionService;

    private final CollectionPartitionContainmentService collectionPartitionContainmentService;

    private final ArtifactProvider artifactProvider;

    private final CollectionPartitionFieldsService collectionPartitionFieldsService;

    /**
     * Finds the field mapping in the right collection that turns a model text field into a
     * relationship field; its transformation yields the link used for routing.
     */
    private final TextToArtifactLinkMappingFinder textToArtifactLinkMappingFinder;

    /**
     * Builds the container attributes of a RouteTarget from the optional referenced artifact and
     * the partition's containment schema.
     */
    private final ScmRouteTargetContainmentService scmRouteTargetContainmentService;

    private final LabelProvider labelProvider;

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public Optional<RouteTarget> getRouteTarget(ArtifactEvent artifactEvent, Optional<Artifact> targetArtifact,
            Integration integration, LogicalArtifact logicalArtifact) {
        // The event and target artifact are ignored; the target depends only on the logical
        // artifact's mapped text field and the integration.
        return getRouteTargetBasedOnArtifact(logicalArtifact, integration);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<RouteTarget> getRouteTarget(CollectionPair collectionPair, Artifact rightArtifact,
            Integration integration, LogicalArtifact rightCopy) {
        // The collection pair and rightArtifact are ignored; rightCopy supplies the text value
        // that is turned into a link.
        return getRouteTargetBasedOnArtifact(rightCopy, integration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<RouteTarget> routeTargetOfRoute(Integration integration, CollectionPair collectionPair,
            Route matchingRoute, LogicalArtifact rightFields) {
        // Always empty, so a matching route never yields a target from this service.
        return Optional.empty();
    }

    /**
     * 
     * {@inheritDoc}
     * <p>
     * No relationships to projects are stored: this list is always empty.
     */
    @Override
    public List<RouteTarget> getPotentialRouteTargets(ArtifactEvent event, Integration integration) {
        return ImmutableList.of();
    }

    /**
     * The argument to orElse is evaluated on every call, before the link is known. Its
     * ValidationException for a collection with no partitions is therefore thrown even when a link
     * exists. When the link yields a target, the eagerly built first-partition target is
     * discarded.
     */
    private Optional<RouteTarget> getRouteTargetBasedOnArtifact(LogicalArtifact rightCopy, Integration integration) {
        RepositoryCollection rightCollection = getCollection(integration);
        List<CollectionPartition> partitions = collectionPartitionService.findCollectionPartitions(rightCollection);
        FieldMapping rightFieldMapping = determineFieldMappingForRouting(integration, rightCollection);
        return getReferencedArtifactLink(rightFieldMapping, rightCopy)
                .map(link -> convertArtifactLinkToRouteTarget(link, partitions, rightCollection, integration))
                .orElse(createRouteTargetForFirstCollectionPartition(partitions, rightCollection, integration));
    }

    /**
     * Without such a mapping, routing cannot read a link at all, so a ValidationException naming
     * the integration's label is thrown.
     */
    private FieldMapping determineFieldMappingForRouting(Integration integration, RepositoryCollection rightCollection) {
        return textToArtifactLinkMappingFinder
                .findMapping(rightCollection)
                .orElseThrow(
                        () -> new ValidationException(ValidationStatus
                                .builder()
                                .add("Integration {0} must have a field mapping from a model text field to a target relationship(s) field.",
                                        labelProvider.getLabel(integration)).create()));
    }

    private RepositoryCollection getCollection(Integration integration) {
        // Only an empty id list is rejected. With several ids, the first in the stream's order is
        // used and the rest are ignored.
        String collectionId = integration.getRightCollectionIds().stream().findFirst()
                .orElseThrow(() -> new ValidationException(ValidationStatus.builder()
                        .add("Integration {0} must have exactly one target collection.", labelProvider.getLabel(integration))
                        .create()));
        return repositoryCollectionService.retrieve(collectionId);
    }

    private Optional<RouteTarget> createRouteTargetForFirstCollectionPartition(List<CollectionPartition> collectionPartitions,
            RepositoryCollection rightCollection, Integration integration) {

        // Fallback target: the first partition in list order, built without a referenced artifact,
        // so container attributes come from Optional.empty().
        return collectionPartitions
                .stream()
                .findFirst()
                .map(c -> createRouteTarget(c, Optional.empty(), integration))
                .orElseThrow(
                        () -> new ValidationException(ValidationStatus.builder()
                                .add("There must be at least one project in the collection {0}.", rightCollection.getName()).create()));
    }

    private Optional<RouteTarget> createRouteTarget(CollectionPartition collectionPartition,
            Optional<Artifact> referencedArtifact, Integration integration) {
        // The containment schema is both passed to the attribute computation and stored in the
        // RouteTarget. The third RouteTarget argument is always empty here.
        Schema containmentSchema = collectionPartitionContainmentService.getContainment(collectionPartition).getSchema();
        return Optional.of(new RouteTarget(collectionPartition.getId(),
                scmRouteTargetContainmentService.getContainerAttributes(referencedArtifact, containmentSchema,
                        collectionPartition, integration), Optional.empty(), containmentSchema));
    }

    private Optional<ArtifactLink> getReferencedArtifactLink(FieldMapping rightFieldMapping, LogicalArtifact rightCopy) {
        // Checks for exactly one source field and throws IllegalStateException, not
        // ValidationException, if there are more or fewer. The message is formatted even when the
        // check passes.
        Preconditions.checkState(rightFieldMapping.getSources().size() == 1,
                MessageFormat.format("Field mapping from {0} to {1} must be mapped to exactly one source field.",
                        rightFieldMapping.getSources(), rightFieldMapping.getTargets()));

        FieldDescriptor<?> sourceModelFieldDescriptor = rightFieldMapping.getSources().get(0);

        // The source descriptor is resolved against the logical artifact's own schema. If the
        // field is absent there, a ValidationException names the descriptor.
        Field<?> sourceModelField = sourceModelFieldDescriptor.resolveWithin(rightCopy.getSchema()).orElseThrow(
                () -> new ValidationException(ValidationStatus.builder()
                        .add("Field {0} is not mapped in the source collection.", sourceModelFieldDescriptor.logIdentity())
                        .create()));

        return transformToArtifactLink(sourceModelField, rightFieldMapping, rightCopy);

    }

    @SuppressWarnings("unchecked")
    private <T> Optional<ArtifactLink> transformToArtifactLink(Field<T> sourceModelField, FieldMapping fieldMapping,
            LogicalArtifact rightCopy) {
        T value = rightCopy.getAttribute(sourceModelField);

        // The target field's cardinality decides which shape the transformation returns, a list of
        // links or a single link. The unchecked casts below rely on that match.
        if (targetFieldTypeHasListCardinality(fieldMapping)) {
            ValueTransformation<T, List<ArtifactLink>> valueTransformation = (ValueTransformation<T, List<ArtifactLink>>) fieldMapping.getValueTransformation();
            // checkNotNull throws NullPointerException if the mapping has no transformation. A
            // null result is treated as an empty list.
            List<ArtifactLink> artifactLinks = Optional.ofNullable(
                    Preconditions.checkNotNull(valueTransformation)
                            .transform(ValueTransformationContext.create(), value)).orElse(
                    ImmutableList.of());
            // Only the first link counts: a list [A, B] routes by A alone. An empty list gives
            // Optional.empty(), which leads to the first-partition fallback.
            return artifactLinks.stream().findFirst();
        } else {
            ValueTransformation<T, ArtifactLink> valueTransformation = (ValueTransformation<T, ArtifactLink>) fieldMapping.getValueTransformation();
            // A null single-link result becomes an empty Optional and so also falls back to the
            // first partition.
            return Optional
                    .ofNullable(Preconditions.checkNotNull(valueTransformation)
                            .transform(ValueTransformationContext.create(), value));
        }
    }

    private boolean targetFieldTypeHasListCardinality(FieldMapping fieldMapping) {
        // Exactly one target field is required. Otherwise IllegalStateException is thrown, since
        // cardinality is read from target 0.
        Preconditions.checkState(fieldMapping.getTargets().size() == 1,
                MessageFormat.format("Field mapping from {0} to {1} must be mapped to exactly one target field.",
                        fieldMapping.getSources(), fieldMapping.getTargets()));
        return fieldMapping.getTargets().get(0).getValueType().getCardinality().equals(ValueType.Cardinality.LIST);
    }

    private Optional<RouteTarget> convertArtifactLinkToRouteTarget(ArtifactLink link,
            List<CollectionPartition> collectionPartitions, RepositoryCollection rightCollection, Integration integration) {

        // The linked artifact is loaded by the link's target before any partition is compared.
        Artifact referencedArtifact = artifactProvider.retrieveArtifact(link.getTarget());
        // The first matching partition in findCollectionPartitions order wins. orElseGet keeps
        // this fallback lazy, unlike the orElse in getRouteTargetBasedOnArtifact.
        return collectionPartitions
                .stream()
                .filter(p -> isReferencedArtifactProjectInCollectionPartition(p, referencedArtifact))
                .findFirst()
                .map(c -> createRouteTarget(c, Optional.of(referencedArtifact), integration))
                .orElseGet(
                        () -> createRouteTargetForFirstCollectionPartition(collectionPartitions, rightCollection,
                                integration));
    }

    private boolean isReferencedArtifactProjectInCollectionPartition(CollectionPartition collectionPartition,
            Artifact referencedArtifact) {
        List<Field<?>> referencedArtifactSchemaFields = referencedArtifact.getSchema().getFields();
        List<Field<ValueWithLabel>> projectFields = collectionPartitionFieldsService
                .getProjectFields(collectionPartition);

        // A partition matches when the artifact's schema holds every project field of the
        // partition and each value equals the partition's value. Example: partition project field
        // "P1" and artifact value "P1" match, but "P2" does not. A partition with no project
        // fields passes both checks, so it matches any artifact.
        return referencedArtifactSchemaFields.containsAll(projectFields)
                && projectFields.stream().allMatch(
                        field -> isAttributeEqual(field, referencedArtifact, collectionPartition));
    }

    @SuppressWarnings("unchecked")
    private boolean isAttributeEqual(Field<?> field, Artifact referencedArtifact, CollectionPartition collectionPartition) {
        // Objects.equals treats two nulls as equal, so a field unset on both the artifact and the
        // partition counts as a match.
        return Objects.equals(referencedArtifact.getAttribute(field), collectionPartition.getAttribute(field));
    }

    public ScmRouteTargetService(RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            CollectionPartitionContainmentService collectionPartitionContainmentService,
            ArtifactProvider artifactProvider, CollectionPartitionFieldsService collectionPartitionFieldsService,
            TextToArtifactLinkMappingFinder textToArtifactLinkMappingFinder,
            ScmRouteTargetContainmentService scmRouteTargetContainmentService, LabelProvider labelProvider) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.collectionPartitionContainmentService = collectionPartitionContainmentService;
        this.artifactProvider = artifactProvider;
        this.collectionPartitionFieldsService = collectionPartitionFieldsService;
        this.textToArtifactLinkMappingFinder = textToArtifactLinkMappingFinder;
        this.scmRouteTargetContainmentService = scmRouteTargetContainmentService;
        this.labelProvider = labelProvider;
    }

}
