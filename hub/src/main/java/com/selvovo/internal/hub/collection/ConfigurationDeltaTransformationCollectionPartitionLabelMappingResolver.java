/*
 * Chooses the CollectionPartition that a partition handle should map to during a configuration
 * delta transformation, based on the collections already mapped. isApplicable limits it to
 * partition handles. resolve keeps only candidates whose enclosing collection is among the mapped
 * collection targets, and returns a result only when exactly one remains.
 */
package com.selvovo.internal.hub.collection;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.ConfigurationDeltaTransformationLabelMappingResolver;
import com.selvovo.hub.context.ElementHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaTransformationCollectionPartitionLabelMappingResolver
        implements ConfigurationDeltaTransformationLabelMappingResolver {

    private final RepositoryCollectionService repositoryCollectionService;

    @Inject
    ConfigurationDeltaTransformationCollectionPartitionLabelMappingResolver(
            RepositoryCollectionService repositoryCollectionService) {
        this.repositoryCollectionService = repositoryCollectionService;
    }

    @Override
    public boolean isApplicable(ElementHandle handle) {
        return CollectionPartition.class.isAssignableFrom(handle.getElementClass());
    }

    @Override
    public Optional<ElementHandle> resolve(List<ElementHandle> possibleMappings,
            Map<ElementHandle, ElementHandle> existingMappings) {
        // Holds the ids of mapping targets whose element class is a RepositoryCollection. The
        // mapping keys are not consulted.
        Set<Object> collectionIds = getCurrentlyMappedCollectionIds(existingMappings);

        List<ElementHandle> resolvedMappings = new ArrayList<>();
        for (ElementHandle possibleMapping : possibleMappings) {
            if (CollectionPartition.class.isAssignableFrom(possibleMapping.getElementClass())) {
                Optional<RepositoryCollection> collection =
                        repositoryCollectionService.findEnclosingCollection((String) possibleMapping.getId());
                if (collection.isPresent() && collectionIds.contains(collection.get().getId())) {
                    resolvedMappings.add(possibleMapping);
                }
            }
        }
        // Ambiguity and no match are treated alike: two surviving candidates, or none, both give
        // an empty result, while exactly one gives that candidate.
        return resolvedMappings.size() == 1 ? Optional.of(resolvedMappings.get(0)) : Optional.empty();
    }

    private Set<Object> getCurrentlyMappedCollectionIds(Map<ElementHandle, ElementHandle> existingMappings) {

        return existingMappings.entrySet().stream().map(Map.Entry::getValue)
                .filter(handle -> RepositoryCollection.class.isAssignableFrom(handle.getElementClass()))
                .map(ElementHandle::getId).collect(Collectors.toSet());
    }

}
