/*
 * Collects the set of label strings that the summary storage process should search for. It starts
 * from a repository's value-to-artifact-handle mappings that are not yet mapped by label. It then
 * resolves each mapping's source field in its collection's artifact schema and gathers the labels
 * of that field's options. Fields that accept new values also contribute the option labels of
 * their paired collections' source fields. Each level returns a set, so a label found through
 * several mappings or collections appears only once.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class ArtifactSummaryStorageProcessPossibleSummaryProvider {
    
    private final ArtifactModelService artifactModelService;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final ValueToArtifactHandleMappingFinder valueToArtifactHandleMappingFinder;
    private final EffectiveSourceFieldFinder effectiveSourceFieldFinder;
    private final HubCacheInvalidationService cacheInvalidationService;
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    
    /**
     * Each multimap entry pairs a collection with one field mapping; e.g. two entries yielding
     * {Low, High} and {High} produce {Low, High}.
     */
    Set<String> getSummariesToSearchFor(String repositoryId) {
        return valueToArtifactHandleMappingFinder
                .getCopyUnmappedByLabelValueToArtifactHandleMappings(repositoryId)
                .entries()
                .stream()
                .flatMap(entry -> getSummariesToSearchFor(entry.getKey(), entry.getValue()).stream())
                .collect(Collectors.toSet());
    }
    
    private Set<String> getSummariesToSearchFor(RepositoryCollection collection, FieldMapping fieldMapping) {
        // checkNotNull throws a NullPointerException when the collection has no artifact model id.
        ArtifactModel model = artifactModelService.retrieve(Preconditions.checkNotNull(collection.getArtifactModelId()));
        // Only the first source of the mapping is used, and if it does not resolve within the
        // schema, the mapping contributes no labels.
        return ((FieldDescriptor<?>) fieldMapping.getSources().get(0))
                .resolveWithin(model.getArtifactSchemaModel().getSchema())
                .<Set<String>>map(f -> getSummariesToSearchFor(collection, model, f))
                .orElseGet(ImmutableSet::of);
    }
    
    private Set<String> getSummariesToSearchFor(RepositoryCollection collection, ArtifactModel model, Field<?> field) {
        // A field without options has no labels to search for.
        if (!field.hasOptions()) {
            return ImmutableSet.of();
        } else {
            Set<String> summaries = new HashSet<>();
            // Option labels come from the artifact model's schema options, and the cast treats the
            // field as holding labelled values.
            model.getArtifactSchemaModel().getOptions()
                    .getOptions((Field<ValueWithLabel>) field)
                    .forEach(o -> summaries.add(o.getLabel()));
            // Paired collections are consulted only when the field has the ACCEPTS_NEW_VALUE
            // constraint.
            if (FieldPredicates
                    .withConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE).test(field)) {
                summaries.addAll(getSummariesFromPairedCollections(collection, field));
            }
            return summaries;
        }
    }
    
    /**
     * Pairs whose source field has no options are filtered out. For each remaining pair, the cache
     * for that repository and source field is invalidated first and the option labels are listed
     * afterwards, so each listing follows its own invalidation. Labels from all pairs are merged
     * into one set.
     */
    private Set<String> getSummariesFromPairedCollections(RepositoryCollection collection, Field<?> targetField) {
        return effectiveSourceFieldFinder
                .getPairedCollectionsAndSourceFields(collection, targetField)
                .entries().stream()
                .filter(e -> e.getValue().hasOptions())
                .flatMap(entry -> {
                    cacheInvalidationService.invalidateCache(
                            artifactRepositoryRegistry.retrieve(entry.getKey().getRepositoryHandle()),
                            entry.getValue());
                    return repositoryCollectionArtifactService
                            .listArtifactOptions(entry.getKey(), entry.getValue())
                            .stream().map(ValueWithLabel::getLabel);
                })
                .collect(Collectors.toSet());
    }

    public ArtifactSummaryStorageProcessPossibleSummaryProvider(ArtifactModelService artifactModelService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            ValueToArtifactHandleMappingFinder valueToArtifactHandleMappingFinder,
            EffectiveSourceFieldFinder effectiveSourceFieldFinder,
            HubCacheInvalidationService cacheInvalidationService,
            ArtifactRepositoryRegistry artifactRepositoryRegistry) {
        super();
        this.artifactModelService = artifactModelService;
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
        this.valueToArtifactHandleMappingFinder = valueToArtifactHandleMappingFinder;
        this.effectiveSourceFieldFinder = effectiveSourceFieldFinder;
        this.cacheInvalidationService = cacheInvalidationService;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
    }

}
