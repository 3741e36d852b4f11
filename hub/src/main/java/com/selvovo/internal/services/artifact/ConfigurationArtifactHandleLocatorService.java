/*
 * Collects the artifact handles referenced by a repository collection's mapping configuration.
 * findHandlesUsedInConfiguration looks the collection up and takes its to-model and from-model
 * mappings when present. From each mapping it reads handles from two places: the targets of
 * artifact-link constant values, and the sources and targets of value mappings inside
 * value-mapping transformations on field mappings. All results go into immutable sets, so a handle
 * found in several places is reported once. An unknown collection id yields an empty set instead
 * of an exception.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueMappingConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationArtifactHandleLocatorService {
    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;

    @Inject
    ConfigurationArtifactHandleLocatorService(RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionArtifactAndModelMappingService mappingModelService) {
        this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
        this.mappingModelService = Preconditions.checkNotNull(mappingModelService);
    }

    /**
     * Returns an empty immutable set when the collection is missing or has neither mapping; both
     * mappings add into the same builder.
     */
    public Set<ArtifactHandle> findHandlesUsedInConfiguration(String collectionId) {
        ImmutableSet.Builder<ArtifactHandle> builder = ImmutableSet.builder();

        getRepositoryCollection(collectionId).ifPresent(collection -> {
            mappingModelService.getMappingToModel(collection).ifPresent(findHandlesAndAddToSet(builder));

            mappingModelService.getMappingFromModel(collection).ifPresent(findHandlesAndAddToSet(builder));
        });

        return builder.build();
    }

    /**
     * Returns a consumer so that it can be passed straight to Optional.ifPresent, with every call
     * adding into the caller's shared builder.
     */
    private Consumer<? super ArtifactAndModelMapping> findHandlesAndAddToSet(
            ImmutableSet.Builder<ArtifactHandle> setBuilder) {
        return m -> setBuilder.addAll(findHandlesInMapping(m));
    }

    private Set<ArtifactHandle> findHandlesInMapping(ArtifactAndModelMapping entityMapping) {
        ImmutableSet.Builder<ArtifactHandle> builder = ImmutableSet.builder();

        // ConstantMapping
        builder.addAll(
                findHandlesInConstantMapping(entityMapping.getArtifactMappings().getConstantMappings()));

        // FieldMapping
        builder.addAll(findHandlesInFieldMapping(entityMapping.getArtifactMappings().getFieldMappings()));

        return builder.build();
    }

    private Set<ArtifactHandle> findHandlesInConstantMapping(
            List<ConstantValueMapping> constantMappings) {
        // Constant values without an artifact link value are dropped through Optional::stream, and
        // each link contributes only its target handle.
        return constantMappings.stream()
                .flatMap(m -> m.getValues().stream())
                .map(ConstantValue::getArtifactLinkValue)
                .flatMap(Optional::stream)
                .map(ArtifactLink::getTarget)
                .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
    }

    private Set<ArtifactHandle> findHandlesInFieldMapping(List<FieldMapping> fieldMappings) {
        // Field mappings with no value transformation are skipped, and configurations that are not
        // ValueMappingConfiguration are filtered out before the unchecked cast is applied.
        return fieldMappings.stream()
                .map(Mapping::getValueTransformation)
                .filter(Objects::nonNull)
                .map(t -> t.copy().getConfiguration())
                .filter(ValueMappingConfiguration.class::isInstance)
                .map(castToValueMappingConfiguration()).flatMap(getArtifactHandlesFromMappingConfiguration())
                .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
    }

    private Function<Object, ValueMappingConfiguration<? extends ValueMapping<?, ?>, ?, ?>> castToValueMappingConfiguration() {
        // Unchecked cast; it is only reached after the isInstance filter in
        // findHandlesInFieldMapping has removed every other configuration type.
        return c -> (ValueMappingConfiguration<? extends ValueMapping<?, ?>, ?, ?>) c;
    }

    private Function<ValueMappingConfiguration<? extends ValueMapping<?, ?>, ?, ?>, Stream<ArtifactHandle>> getArtifactHandlesFromMappingConfiguration() {
        return c -> c.getMappings().stream().flatMap(getArtifactHandlesFromValueMapping());
    }

    private Function<ValueMapping<?, ?>, Stream<ArtifactHandle>> getArtifactHandlesFromValueMapping() {
        // A value mapping yields zero, one or two handles: its source and its target each count
        // only if they are ArtifactHandle instances, so a handle-to-string mapping gives one, and
        // the HashSet gives one when source and target are equal.
        return m -> {
            Set<ArtifactHandle> handles = new HashSet<>();
            if (m.getSource() instanceof ArtifactHandle) {
                handles.add((ArtifactHandle) m.getSource());
            }
            if (m.getTarget() instanceof ArtifactHandle) {
                handles.add((ArtifactHandle) m.getTarget());
            }
            return handles.stream();
        };

    }

    private Optional<RepositoryCollection> getRepositoryCollection(String collectionId) {
        // Only NotFoundException becomes an empty Optional; any other exception from retrieve
        // propagates to the caller.
        try {
            return Optional.of(repositoryCollectionService.retrieve(collectionId));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

}
