/*
 * Decides whether an artifact being synchronized into a target collection should be placed in an
 * existing target container rather than having one created, and returns that container's handle
 * when exactly one usable match is chosen. resolveContainer first checks that the mapping
 * configuration and the pair's routing enable container matching. It then requires the
 * parent-artifact field to be resolved and locates the source container in the source partition's
 * hierarchy. Next it asks the matching service for candidate target containers and drops any with
 * no target or with an existing association for the integration. One candidate is returned, the
 * first under MATCH_FIRST, and more than one otherwise raises an exception.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.ArtifactMatching;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.exceptions.UnresolvedLinksException;
import com.selvovo.services.integration.ContainerLinkProvider;
import com.selvovo.services.integration.ContainerMatchingService;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class ContainerResolver {

    private final Logger logger = LoggerFactory.getLogger(ContainerResolver.class);

    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final ContainerLinkProvider containerLinkProvider;
    private final ContainerMatchingService containerMatchingService;
    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;

    @Inject
    ContainerResolver(RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            ContainerLinkProvider containerLinkProvider, ContainerMatchingService containerMatchingService,
            ArtifactAssociationStorageService artifactAssociationStorageService,
            RepositoryCollectionArtifactAndModelMappingService mappingModelService) {
        // Every dependency is null-checked here, so a missing bean fails at construction with a
        // NullPointerException rather than later during synchronization.
        this.repositoryCollectionSchemaService = Preconditions.checkNotNull(repositoryCollectionSchemaService);
        this.repositoryCollectionArtifactService = Preconditions.checkNotNull(repositoryCollectionArtifactService);
        this.containerLinkProvider = Preconditions.checkNotNull(containerLinkProvider);
        this.containerMatchingService = Preconditions.checkNotNull(containerMatchingService);
        this.artifactAssociationStorageService = Preconditions.checkNotNull(artifactAssociationStorageService);
        this.mappingModelService = Preconditions.checkNotNull(mappingModelService);
    }

    /**
     * Returns empty when matching is not configured or enabled, when the source container cannot
     * be found, or when no unassociated candidate remains. It throws UnresolvedLinksException when
     * the parent field is still pending, and MultipleMatchingContainersException for ambiguous
     * matches without MATCH_FIRST.
     */
    Optional<ArtifactHandle> resolveContainer(PreprocessingResult preprocessedSource,
            Artifact containerArtifact,
            Integration integration,
            RepositoryCollection sourceCollection,
            RepositoryCollection targetCollection,
            CollectionPartition targetPartition) {
        Optional<Field<ContainerLink>> fieldMappedFromModelParentField = getFieldMappedFromModelParentField(
                targetCollection);
        Optional<ArtifactMatching> artifactMatching = getArtifactMatching(integration, sourceCollection,
                targetCollection);
        // shouldMatchContainers requires both the target ContainerLink field and the artifact
        // matching to be present, which is what makes the later unguarded get() calls on both
        // Optionals succeed.
        if (!shouldMatchContainers(sourceCollection, fieldMappedFromModelParentField, artifactMatching)) {
            return Optional.empty();
        }
        // Runs before getParent so that a parent-artifact change still held in an unapplied delta
        // aborts resolution, instead of matching against the parent the logical artifact currently
        // carries.
        checkParentFieldResolved(preprocessedSource);

        // Empty when the logical artifact has no parent-artifact value; the matching service then
        // receives an empty direct parent container.
        Optional<ArtifactHandle> directParent = getParent(preprocessedSource.getLogicalArtifact());
        CollectionPartition sourceCollectionPartition = repositoryCollectionArtifactService
                .resolvePartition(sourceCollection, containerArtifact);
        Optional<ContainerLink> sourceContainer = findContainerLinkSafely(containerArtifact,
                sourceCollectionPartition);
        // A NotFoundException from the hierarchy lookup arrives here as an empty Optional, so the
        // caller proceeds without a resolved container.
        if (!sourceContainer.isPresent()) {
            return Optional.empty();
        }
        List<ContainerLink> unassociatedMatchingContainers = findUnassociatedMatchingContainers(
                artifactMatching.get(),
                sourceContainer.get(),
                integration,
                targetPartition,
                fieldMappedFromModelParentField.get(),
                directParent);

        // For example, one candidate returns its target; three candidates under MATCH_FIRST return
        // index 0, in the order the matching service listed them; three candidates under any other
        // strategy throw; zero candidates fall through to empty.
        if (unassociatedMatchingContainers.size() == 1) {
            return Optional.of(Iterables.getOnlyElement(unassociatedMatchingContainers).getTarget());
        } else if (unassociatedMatchingContainers.size() > 1) {
            if (artifactMatching.get()
                    .getMultipleMatchStrategy() == ArtifactMatching.MultipleMatchStrategy.MATCH_FIRST) {
                return Optional.of(unassociatedMatchingContainers.get(0).getTarget());
            } else {
                throw new MultipleMatchingContainersException(sourceContainer.get(), unassociatedMatchingContainers);
            }
        }
        return Optional.empty();
    }

    /**
     * Only NotFoundException is caught and logged at debug level; any other exception from the
     * provider propagates to the caller.
     */
    private Optional<ContainerLink> findContainerLinkSafely(Artifact containerArtifact,
            CollectionPartition partition) {
        try {
            return Optional.of(containerLinkProvider.findContainerInHierarchy(containerArtifact.toHandle(), partition));
        } catch (NotFoundException e) {
            logger.debug(
                    "Container matching was enabled but could not be performed. Falling back to normal artifact creation.",
                    e);
        }
        return Optional.empty();
    }

    /**
     * Empty when the source/target pair has no routing or the routing has no artifact matching,
     * because flatMap collapses both cases.
     */
    private Optional<ArtifactMatching> getArtifactMatching(Integration integration,
            RepositoryCollection sourceCollection, RepositoryCollection targetCollection) {
        return integration
                .getPair(sourceCollection.getId(), targetCollection.getId())
                .getRouting()
                .flatMap(Routing::getArtifactMatching);
    }

    private void checkParentFieldResolved(PreprocessingResult result) {
        if (hasUnresolvedParentArtifactField(result)) {
            throw new UnresolvedLinksException(ImmutableSet.of(getParentField(result.getLogicalArtifact())));
        }
    }

    /**
     * Scans the unapplied deltas and stops at the first one whose changed fields include the
     * standard parent-artifact field; an empty delta list yields false.
     */
    private boolean hasUnresolvedParentArtifactField(PreprocessingResult result) {
        for (LogicalArtifactDelta unappliedDelta : result.getUnappliedDeltas()) {
            if (unappliedDelta.getChangedFields()
                    .stream()
                    .anyMatch(FieldPredicates.standardField(StandardFields.PARENT_ARTIFACT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null parent attribute becomes an empty Optional, otherwise the link is reduced to its
     * target handle.
     */
    private Optional<ArtifactHandle> getParent(LogicalArtifact logicalArtifact) {
        return Optional.ofNullable(logicalArtifact.getAttribute(getParentField(logicalArtifact)))
                .map(ArtifactLink::getTarget);
    }

    private Field<ArtifactLink> getParentField(LogicalArtifact logicalArtifact) {
        return logicalArtifact.getSchema().getFieldChecked(StandardFields.PARENT_ARTIFACT, ArtifactLink.class);
    }

    /**
     * The direct parent's container is looked up in the target partition without the
     * NotFoundException handling used for the source container, so a failure in that lookup leaves
     * this method by exception.
     */
    private List<ContainerLink> findUnassociatedMatchingContainers(ArtifactMatching artifactMatching,
            ContainerLink sourceContainer,
            Integration integration,
            CollectionPartition targetPartition,
            Field<ContainerLink> parentContainerField,
            Optional<ArtifactHandle> directParent) {
        Optional<ContainerLink> directParentContainer = directParent.map(handle -> containerLinkProvider
                .findContainerInHierarchy(handle, targetPartition));
        // The non-null filter runs first, which lets the association lookup use the target
        // directly. Containers already associated within this integration are excluded, so a
        // target container linked to another source artifact is not offered again.
        return containerMatchingService
                .findMatchingContainersBySummary(artifactMatching,
                        sourceContainer,
                        targetPartition,
                        parentContainerField,
                        directParentContainer)
                .stream()
                .filter(link -> link.getTarget() != null)
                .filter(link -> !artifactAssociationStorageService
                        .retrieve(integration, Preconditions.checkNotNull(link.getTarget()))
                        .isPresent())
                .collect(Collectors.toList());
    }

    /**
     * All four conditions must hold: the target's mapping from the model yields a ContainerLink
     * field, the source's mapping to the model maps a ContainerLink field onto the parent, and
     * artifact matching is present and enabled.
     */
    private boolean shouldMatchContainers(RepositoryCollection sourceCollection,
            Optional<Field<ContainerLink>> fieldMappedFromModelParentField,
            Optional<ArtifactMatching> artifactMatching) {
        return fieldMappedFromModelParentField.isPresent() && hasMappingToModelParentField(mappingModelService
                .getMappingToModel(sourceCollection))
                && artifactMatching.isPresent()
                && artifactMatching.get().isEnabled();
    }

    private boolean hasMappingToModelParentField(Optional<ArtifactAndModelMapping> mappingToModel) {
        return getArtifactLinkFieldMappedToParent(mappingToModel,
                Mapping::getTargets,
                FieldMapping::getSources).isPresent();
    }

    /**
     * The descriptor found in the mapping from the model is resolved against the collection's
     * artifact schema; an empty result from resolveWithin leaves matching switched off.
     */
    private Optional<Field<ContainerLink>> getFieldMappedFromModelParentField(RepositoryCollection collection) {
        Optional<ArtifactAndModelMapping> mappingFromModel = mappingModelService.getMappingFromModel(collection);
        return getArtifactLinkFieldMappedToParent(mappingFromModel,
                FieldMapping::getSources, Mapping::getTargets)
                        .flatMap(descriptor -> descriptor.resolveWithin(repositoryCollectionSchemaService
                                .getArtifactSchema(collection)));
    }

    /**
     * The two getters choose the mapping direction. For a field mapping, the side returned by
     * parentFieldsGetter must be exactly the parent-artifact field, and the other side exactly one
     * ContainerLink-typed field. For example, targets [parent] with sources [one ContainerLink
     * field] pass for the mapping to the model. The first field mapping that passes wins, and an
     * absent mapping gives empty.
     */
    private Optional<FieldDescriptor<ContainerLink>> getArtifactLinkFieldMappedToParent(
            Optional<ArtifactAndModelMapping> mappingModel,
            Function<FieldMapping, List<FieldDescriptor<?>>> parentFieldsGetter,
            Function<FieldMapping, List<FieldDescriptor<?>>> mappedToParentFieldsGetter) {
        if (!mappingModel.isPresent()) {
            return Optional.empty();
        }
        return mappingModel.get()
                .getArtifactMappings()
                .getFieldMappings()
                .stream()
                .filter(mapping -> isSingleParentField(parentFieldsGetter.apply(mapping)))
                .filter(mapping -> isSingleContainerLinkField(mappedToParentFieldsGetter
                        .apply(mapping)))
                .map(mapping -> getSingleContainerLinkField(mappedToParentFieldsGetter.apply(mapping)))
                .findFirst();
    }

    /**
     * The size check is evaluated first, so getOnlyElement is reached only for a one-element list
     * and cannot throw.
     */
    private boolean isSingleParentField(List<FieldDescriptor<?>> descriptors) {
        return descriptors.size() == 1 && FieldDescriptorPredicates.standardField(StandardFields.PARENT_ARTIFACT)
                .test(Iterables.getOnlyElement(descriptors));
    }

    private boolean isSingleContainerLinkField(List<FieldDescriptor<?>> descriptors) {
        return descriptors.size() == 1 && FieldDescriptorPredicates.type(ContainerLink.class)
                .test(Iterables.getOnlyElement(descriptors));
    }

    /**
     * The raw cast relies on isSingleContainerLinkField having already tested the descriptor's
     * type earlier in the same stream.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private FieldDescriptor<ContainerLink> getSingleContainerLinkField(List<FieldDescriptor<?>> descriptors) {
        return (FieldDescriptor) Iterables.getOnlyElement(descriptors);
    }

}
