/*
 * For one repository, lists per collection the field mappings of the collection's mapping from the
 * model whose value transformation carries a ValueToArtifactHandleMappingConfiguration with
 * copy-unmapped-by-label set. getCollections picks collections by repository id. Each collection's
 * mapping is filtered through isValueToArtifactCopyUnmappedByLabelMapping, and the matches go into
 * an immutable multimap.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class ValueToArtifactHandleMappingFinder {

    private final RepositoryCollectionService repositoryCollectionService;

    private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionMappingService;

    /**
     * Collections without a mapping from the model, or without matching field mappings, add no
     * entry and so are not keys.
     */
    Multimap<RepositoryCollection, FieldMapping> getCopyUnmappedByLabelValueToArtifactHandleMappings(String repositoryId) {
        ImmutableMultimap.Builder<RepositoryCollection, FieldMapping> builder = ImmutableMultimap.builder();
        for (RepositoryCollection collection : getCollections(repositoryId)) {
            builder.putAll(collection, getValueToArtifactCopyUnmappedByLabelMappings(collection));
        }
        return builder.build();
    }

    private List<RepositoryCollection> getCollections(String repositoryId) {
        return repositoryCollectionService.list().stream().filter(c -> repositoryId.equals(c.getRepositoryHandle().getId()))
                .collect(Collectors.toList());
    }

    private List<FieldMapping> getValueToArtifactCopyUnmappedByLabelMappings(RepositoryCollection collection) {
        // A collection with no mapping from the model yields an empty list.
        return repositoryCollectionMappingService.getMappingFromModel(collection).map(this::getValueToArtifactCopyUnmappedByLabelMappings)
                .orElseGet(ImmutableList::of);
    }

    private List<FieldMapping> getValueToArtifactCopyUnmappedByLabelMappings(ArtifactAndModelMapping mapping) {
        return mapping.getArtifactMappings().getFieldMappings().stream().filter(this::isValueToArtifactCopyUnmappedByLabelMapping)
                .collect(Collectors.toList());
    }

    /**
     * A null transformation never matches. The configuration is read from a copy of the
     * transformation, the same test ArtifactSummaryStorageProcessScheduler applies in
     * getConfiguration and getSearchScopes.
     */
    private boolean isValueToArtifactCopyUnmappedByLabelMapping(FieldMapping fieldMapping) {
        ValueTransformation<?, ?> transform = fieldMapping.getValueTransformation();
        if (transform == null) {
            return false;
        }
        Object configuration = transform.copy().getConfiguration();
        return configuration instanceof ValueToArtifactHandleMappingConfiguration
                && ((ValueToArtifactHandleMappingConfiguration) configuration).isCopyUnmappedByLabel();
    }

    public ValueToArtifactHandleMappingFinder(RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionArtifactAndModelMappingService repositoryCollectionMappingService) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.repositoryCollectionMappingService = repositoryCollectionMappingService;
    }

}
