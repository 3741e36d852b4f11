/*
 * Builds hub contexts around collection partitions from a chosen set of models: the partitions
 * themselves, their configuration dependencies and the collections that enclose them. For a single
 * partition, addRelatedModels also adds the enclosing collection's dependencies but leaves out any
 * partitions among them, so sibling partitions never enter the context. ImmutableSet builders drop
 * duplicates when several sources yield the same model.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.internal.services.ContextProvider;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Create a context for a {@link CollectionPartition}.
 * 
 * We need to be specific about the models we include in the context. We need to avoid adding other partitions to the context.
 */
@Component
public class CollectionPartitionContextProvider extends ContextProvider<CollectionPartition> {

    private final HubContextService contextService;

    private final ConfigurationDependencyService dependencyService;
    
    private final RepositoryCollectionService repositoryCollectionService;
    
    @Inject
    CollectionPartitionContextProvider(HubContextService contextService,
            RepositoryCollectionService repositoryCollectionService,
            ConfigurationDependencyService dependencyService) {
        super(contextService);
        this.contextService = Preconditions.checkNotNull(contextService);
        this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
        this.dependencyService = Preconditions.checkNotNull(dependencyService);
    }

    /**
     * Builds one context for several partitions at once: the partitions, each one's dependencies
     * and each one's enclosing collection. Unlike addRelatedModels, the collection's own
     * dependencies are not added, so no sibling partitions come in that way.
     */
    public HubContext createParticipantContext(List<CollectionPartition> collectionPartitions){
        ImmutableSet.Builder<Object> builder = ImmutableSet.builder();
        
        builder.addAll(collectionPartitions);
        collectionPartitions.forEach(partition -> {
            builder.addAll(dependencyService.retrieveAllDependencies(partition));
            findCollection(partition).ifPresent(builder::add);
        });
        // The set is built before toArray, so a model reached through more than one partition is
        // passed to create only once.
        return contextService.create(builder.build().toArray());
    }
    
    @Override
    protected void addRelatedModels(ImmutableSet.Builder<Object> builder, CollectionPartition model) {
        builder.addAll(dependencyService.retrieveAllDependencies(model));
        
        // A partition with no enclosing collection contributes only its own dependencies.
        findCollection(model).ifPresent(collection -> {
            builder.add(collection);
            // The collection's dependencies can include other partitions, so these are filtered
            // out to keep the context limited to the model's own partition.
            dependencyService.retrieveAllDependencies(collection)
                .stream()
                .filter(d -> !(d instanceof CollectionPartition))
                .forEach(builder::add);
        });
    }

    private Optional<RepositoryCollection> findCollection(CollectionPartition model){
        // The lookup is by the partition's id, and it yields an empty result when no collection
        // encloses that partition.
        return repositoryCollectionService.findEnclosingCollection(model.getId());
    }
}
