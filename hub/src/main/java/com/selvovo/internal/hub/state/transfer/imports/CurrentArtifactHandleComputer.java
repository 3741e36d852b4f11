/*
 * Resolves which artifact handle an exported artifact state should use in the current integration.
 * If the exported handle's schema matches the repository connector's handle schema, the handle is
 * reused. Otherwise the artifact's formatted id is looked up within the integration's collection
 * partitions in that artifact's repository. The lookup first tries a formatted-id search when the
 * repository offers one, then scans each partition's search definition. An empty Optional means no
 * match was found.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.collection.artifacts.search.CollectionPartitionSearchDefinitionFactory;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactSearcher;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.state.transfer.models.ArtifactStateExportModel;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CurrentArtifactHandleComputer {
    private final ArtifactServiceLocator artifactServiceLocator;
    private final RepositoryCollectionService collectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final CollectionPartitionSearchDefinitionFactory searchFactory;
    private final ReferencedArtifactSearcher referencedArtifactSearcher;
    private final ArtifactLookupService artifactLookupService;

    @Inject
    CurrentArtifactHandleComputer(ArtifactServiceLocator artifactServiceLocator,
            RepositoryCollectionService collectionService, CollectionPartitionService collectionPartitionService,
            CollectionPartitionSearchDefinitionFactory searchFactory,
            ReferencedArtifactSearcher referencedArtifactSearcher, ArtifactLookupService artifactLookupService) {
        this.artifactServiceLocator = artifactServiceLocator;
        this.collectionService = collectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.searchFactory = searchFactory;
        this.referencedArtifactSearcher = referencedArtifactSearcher;
        this.artifactLookupService = artifactLookupService;
    }

    /**
     * The exported handle must be non-null, and on the lookup path so must the exported artifact.
     * The artifact service is chosen by the handle's repository.
     */
    Optional<ArtifactHandle> getCurrentArtifactHandle(ArtifactStateExportModel stateModel, Integration integration) {
        ArtifactHandle artifactHandle = Preconditions.checkNotNull(stateModel.getArtifactHandle());
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifactHandle.getRepositoryHandle());

        // When the schemas differ, the stored handle is not returned; the artifact is found again
        // by its formatted id.
        if (!artifactService.getConnector().getArtifactHandleSchema()
                .equals(artifactHandle.getSchema())) {
            return lookUpByFormattedId(Preconditions.checkNotNull(stateModel.getArtifact()), integration,
                    artifactService);
        } else {
            return Optional.of(artifactHandle);
        }
    }

    private Optional<ArtifactHandle> lookUpByFormattedId(Artifact artifact, Integration integration,
            ArtifactService artifactService) {

        // The formatted id read from the exported artifact is the only search key for both
        // strategies below.
        String formattedIdValue = artifact.getAttributeChecked(ArtifactFields.FORMATTED_ID);

        // Partitions are computed once and shared by both strategies.
        List<CollectionPartition> partitions = findCollectionPartitions(integration, artifact);

        Optional<ArtifactHandle> currentHandle = Optional.empty();

        // Only repositories that list a FORMATTED_ID search type get the direct search. An empty
        // result there still falls through to the partition scan below.
        if (canBeFoundByFormattedIdSearch(artifactService)) {
            currentHandle = findCurrentHandleWithFormattedIdSearch(integration, partitions, formattedIdValue);
        }

        if (!currentHandle.isPresent()) {
            currentHandle = searchInPartitionsForArtifact(partitions, artifact, formattedIdValue);
        }

        return currentHandle;
    }

    private Optional<ArtifactHandle> findCurrentHandleWithFormattedIdSearch(Integration integration,
            List<CollectionPartition> partitions, String formattedIdValue) {
        // The lookup is confined to the given partitions, and the integration is passed along to
        // the lookup service.
        SearchScope searchScope = SearchScope.inCollectionPartitions(partitions);
        return artifactLookupService.findByFormattedIdInIntegration(searchScope, formattedIdValue, integration);
    }

    private boolean canBeFoundByFormattedIdSearch(ArtifactService artifactService) {
        // True as soon as any listed search type maps to the standard formatted-id search.
        return artifactService.listSearchTypes().stream().anyMatch(type -> StandardSearchType.FORMATTED_ID
                .equals(type.getStandardSearchType()));
    }

    private Optional<ArtifactHandle> searchInPartitionsForArtifact(List<CollectionPartition> partitions,
            Artifact artifact, String formattedIdValue) {
        // Partitions that map to equal search definitions are collected into a set, so each
        // definition is searched only once.
        Set<SearchDefinition> partitionSearchDefinitions = partitions.stream()
                .map(searchFactory::createSearchDefinition).collect(Collectors.toSet());

        // Set iteration order is unspecified, so when several definitions could match, this code
        // does not fix which handle is returned; the first hit ends the scan. An empty partition
        // list yields an empty result.
        for (SearchDefinition searchDefinition : partitionSearchDefinitions) {
            ArtifactSearchResultScope searchScope = ArtifactSearchResultScope.of(artifact.getRepositoryHandle(),
                    searchDefinition);

            Optional<ArtifactHandle> result = referencedArtifactSearcher
                    .searchForArtifact(searchScope, formattedIdValue).map(ArtifactSearchResult::getArtifactHandle);

            if (result.isPresent()) {
                return result;
            }
        }

        return Optional.empty();
    }

    /**
     * Example: an integration with collection A in repository R1 and collection B in R2, given an
     * artifact from R1, yields only A's partitions, flattened into one list. If no collection
     * matches, the list is empty and the scan finds nothing.
     */
    private List<CollectionPartition> findCollectionPartitions(Integration integration, Artifact artifact) {
        return integration.getCollectionIds().stream()
                .map(collectionService::retrieve)
                .filter(
                        collection -> collection.getRepositoryHandle().equals(
                                artifact.getRepositoryHandle()))
                .map(collectionPartitionService::findCollectionPartitions).flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}
