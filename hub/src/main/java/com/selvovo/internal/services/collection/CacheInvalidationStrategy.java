/*
 * Decides whether a field-mapping run needs cache invalidation on the target repository, and
 * performs it. It applies only when the mapping context has a target partition. It collects target
 * fields reached through transformed mappings whose source accepts new labelled values but whose
 * target is a ValueWithLabel field that does not. It invalidates each such field in the repository
 * found from the partition's repository handle and reports whether any field was invalidated.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.MappingSource;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CacheInvalidationStrategy {
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final HubCacheInvalidationService cacheInvalidationService;

    @Inject
    public CacheInvalidationStrategy(
            ArtifactRepositoryRegistry artifactRepositoryRegistry,
            HubCacheInvalidationService cacheInvalidationService) {
        this.artifactRepositoryRegistry = Preconditions.checkNotNull(artifactRepositoryRegistry);
        this.cacheInvalidationService = Preconditions.checkNotNull(cacheInvalidationService);
    }

    public boolean tryInvalidatingCache(ArtifactAndModelMapping entityMapping, EntityMappingContext mappingContext) {
        final Optional<CollectionPartition> targetPartition = mappingContext.getTargetPartition();
        // An absent target partition means nothing is invalidated and false is returned.
        return targetPartition
                .map(partition -> invalidateFieldCache(entityMapping, mappingContext, partition))
                .orElse(false);
    }

    private boolean invalidateFieldCache(ArtifactAndModelMapping entityMapping, EntityMappingContext mappingContext,
            CollectionPartition collectionPartition) {
        final List<Field<?>> targetFieldsRequiringCacheInvalidation = getTargetFieldsRequiringCacheInvalidation(
                entityMapping, mappingContext);

        // Returning here skips the registry lookup when no field qualifies; false tells the caller
        // that no invalidation happened.
        if (targetFieldsRequiringCacheInvalidation.isEmpty()) {
            return false;
        }

        final ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(collectionPartition
                .getRepositoryHandle().getId());
        targetFieldsRequiringCacheInvalidation
                .forEach(field -> cacheInvalidationService.invalidateCache(repository, field));
        return true;
    }

    private List<Field<?>> getTargetFieldsRequiringCacheInvalidation(ArtifactAndModelMapping entityMapping,
            EntityMappingContext mappingContext) {
        final Entity targetEntity = mappingContext.getTargetContext().getEntity();
        final List<FieldMapping> fieldMappings = entityMapping.getArtifactMappings().getFieldMappings();

        // Only mappings with a value transformation count. Target descriptors that do not resolve
        // in the target entity are skipped. Collecting through a set removes duplicates when
        // several mappings share a target field, so each field is invalidated once, in the set's
        // iteration order rather than mapping order.
        return fieldMappings
                .stream()
                .filter(mapping -> mapping.getValueTransformation() != null)
                .filter(mapping -> mappingSourcesRequriesCacheInvalidation(mapping, mappingContext.getSource()))
                .flatMap(mapping -> mapping.getTargets().stream())
                .map(fd -> fd.resolveWithin(targetEntity))
                .filter(field -> field.isPresent())
                .map(field -> field.get())
                .filter(field -> mappingTargetFieldRequiresCacheInvalidation(field))
                .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableList::copyOf));
    }

    private boolean mappingSourcesRequriesCacheInvalidation(FieldMapping mapping, MappingSource source) {
        // A source context is built per mapping to resolve its source descriptors; one resolvable
        // source carrying ACCEPTS_NEW_VALUE is enough, and unresolvable sources are ignored.
        final Entity sourceEntity = source.createContext(mapping).getEntity();
        return mapping.getSources().stream()
                .map(fd -> fd.resolveWithin(sourceEntity))
                .anyMatch(
                        field -> field.isPresent()
                                && field.get().getConstraints().hasConstraint(
                                        ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE));
    }

    private boolean mappingTargetFieldRequiresCacheInvalidation(Field<?> field) {
        // The class is compared exactly, so only fields whose type is ValueWithLabel itself match;
        // for example, such a target without ACCEPTS_NEW_VALUE qualifies, while one with it does
        // not.
        return field.getType() == ValueWithLabel.class
                && !field.getConstraints().hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE);
    }
}
