/*
 * Lists artifact event sources by asking every registered provider and concatenating the answers,
 * for a model, a collection, a partition or an integration's routing. For an integration, sources
 * are gathered in three steps. First come the routed source collections. Next come the routed
 * source partitions, plus the target partitions when the flow is bidirectional. Last come the
 * partitions of artifact joints on the collections involved that the joint event service marks as
 * event sources. The inner ArtifactEventSourceList merges these in that order and keeps one source
 * per hub context.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.joint.artifacts.JointArtifactEventService;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceProvider;
import com.selvovo.services.artifact.event.ArtifactEventSourceService;
import com.selvovo.services.integration.RoutingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class DefaultArtifactEventSourceService implements ArtifactEventSourceService {
    private final RoutingService routingService;
    private final Set<ArtifactEventSourceProvider> artifactEventSourceProviders;
    private final HubContextService contextService;
    private final ArtifactJointService artifactJointService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final JointArtifactEventService jointArtifactEventService;

    /**
     * Inner (non-static) class, so it uses the outer contextService and provider lookups; a fresh
     * instance is built per integration query, so its seen-context set is never shared between
     * calls.
     */
    private class ArtifactEventSourceList {
        private final ImmutableList.Builder<ArtifactEventSource> items = ImmutableList.builder();
        private final Set<HubContext> contexts = new HashSet<HubContext>();

        void addAll(List<ArtifactEventSource> eventSources) {
            eventSources.forEach(i -> {
                // Set.add returns false for a context already seen. If sources A and then B create
                // equal contexts, A is kept and B is dropped, so earlier additions win.
                if (contexts
                        .add(contextService.create(i.getConfigurationElement()))) {
                    items.add(i);
                }
            });
        }

        List<ArtifactEventSource> getItems() {
            return items.build();
        }

        void addCollectionPartitions(List<CollectionPartition> collectionPartitions) {
            for (CollectionPartition collectionPartition : collectionPartitions) {
                addAll(listSourcesForCollectionPartition(collectionPartition.getId()));
            }
        }

        void addCollections(List<Collection> collections) {
            for (Collection collection : collections) {
                addAll(listSourcesForCollection(collection.getId()));
            }
        }
    }

    @Inject
    DefaultArtifactEventSourceService(RoutingService routingService,
            Set<ArtifactEventSourceProvider> artifactEventSourceProviders,
            HubContextService contextService,
            ArtifactJointService artifactJointService,
            RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            JointArtifactEventService jointArtifactEventService) {
        // A null provider set fails on isEmpty and an empty one with IllegalArgumentException.
        // Providers are copied into an ImmutableSet, whose iteration order sets the order in which
        // their results are concatenated.
        Preconditions.checkArgument(!artifactEventSourceProviders.isEmpty());
        this.routingService = routingService;
        this.artifactEventSourceProviders = ImmutableSet.copyOf(artifactEventSourceProviders);
        this.contextService = contextService;
        this.artifactJointService = artifactJointService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.jointArtifactEventService = jointArtifactEventService;
    }

    @Override
    public List<ArtifactEventSource> listSourcesOfModel(String artifactModelId) {
        Preconditions.checkNotNull(artifactModelId);
        // Results from different providers are appended without any duplicate removal, and the
        // returned list is a mutable ArrayList.
        List<ArtifactEventSource> result = new ArrayList<ArtifactEventSource>();
        for (ArtifactEventSourceProvider provider : artifactEventSourceProviders) {
            result.addAll(provider.listSourcesOfModel(artifactModelId));
        }
        return result;
    }

    @Override
    public List<ArtifactEventSource> listSourcesProvidedByCollection(Collection collection) {
        return listSourcesForCollection(collection.getId());
    }

    @Override
    public List<ArtifactEventSource> listRoutedSourcesForIntegration(Integration integration) {
        Preconditions.checkNotNull(integration, "Must provide integration");
        List<Collection> sourceCollections = routingService.getAllSourceCollections(integration);
        List<CollectionPartition> sourcePartitions = getSourcePartitionsFromRouting(integration);
        List<CollectionPartition> sourceArtifactJointPartitions = listArtifactJointPartitionsApplicableForEventSource(
                integration,
                sourceCollections,
                sourcePartitions);
        // The call order matters: collection sources come first, then routed partitions, then
        // joint partitions, so when contexts collide the collection-level source is the one kept.
        ArtifactEventSourceList eventSourceList = new ArtifactEventSourceList();
        eventSourceList.addCollections(sourceCollections);
        eventSourceList.addCollectionPartitions(sourcePartitions);
        eventSourceList.addCollectionPartitions(sourceArtifactJointPartitions);

        return eventSourceList.getItems();
    }

    private List<ArtifactEventSource> listSourcesForCollection(String collectionId) {
        Preconditions.checkNotNull(collectionId);
        List<ArtifactEventSource> result = new ArrayList<ArtifactEventSource>();
        for (ArtifactEventSourceProvider provider : artifactEventSourceProviders) {
            result.addAll(provider.listSourcesProvidedByCollection(collectionId));
        }
        return result;
    }

    private List<ArtifactEventSource> listSourcesForCollectionPartition(String partitionId) {
        Preconditions.checkNotNull(partitionId);
        List<ArtifactEventSource> result = new ArrayList<ArtifactEventSource>();
        for (ArtifactEventSourceProvider provider : artifactEventSourceProviders) {
            result.addAll(provider.listSourcesProvidedByCollectionPartition(partitionId));
        }
        return result;
    }

    /**
     * A unidirectional integration yields only the source partitions, while a bidirectional one
     * yields source partitions followed by target partitions. Repeats are left for
     * ArtifactEventSourceList to drop by context.
     */
    private List<CollectionPartition> getSourcePartitionsFromRouting(Integration integration) {
        ImmutableList.Builder<CollectionPartition> partitions = ImmutableList.builder();

        partitions.addAll(routingService.getAllSourceCollectionPartitions(integration));

        if (integration.getIntegrationStyle().getArtifactFlowDirectionality() == ArtifactFlowDirectionality.BIDIRECTIONAL) {
            partitions.addAll(routingService.getAllTargetCollectionPartitions(integration));
        }
        return partitions.build();
    }

    /**
     * Only RepositoryCollection instances contribute joints. Each joint is retrieved by id and
     * kept only when the joint event service marks it as an event source for this integration, and
     * then each of its partitions is retrieved by id.
     */
    private List<CollectionPartition> listArtifactJointPartitionsApplicableForEventSource(Integration integration,
            List<Collection> sourceCollections, List<CollectionPartition> sourcePartitions) {
        /*
         * Find all the collection objects that are associated with this integration.
         */
        Set<Collection> collections = new HashSet<Collection>(sourceCollections);
        // Partitions whose enclosing collection cannot be found are skipped, and the set merges a
        // collection reached both directly and through a partition.
        sourcePartitions.stream()
                .map(CollectionPartition::getId)
                .map(repositoryCollectionService::findEnclosingCollection)
                .flatMap(Optional::stream)
                .forEach(collections::add);
        /*
         * And now get the partitions of the artifactJoints defined on the repositoryCollections.
         */
        return TypedStream.from(collections)
                .filter(RepositoryCollection.class)
                .map(RepositoryCollection::getArtifactJointIds)
                .flatMap(java.util.Collection::stream)
                .map(artifactJointService::retrieve)
                .filter(a -> jointArtifactEventService.isArtifactJointSourceOfEvents(integration, a))
                .map(ArtifactJoint::getCollectionPartitionIds)
                .flatMap(java.util.Collection::stream)
                .map(collectionPartitionService::retrieve)
                .collect(Collectors.toList());

    }
}
