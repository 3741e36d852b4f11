/*
 * Converts between REST collection partitions and artifact schema scopes. Toward the service side,
 * each REST partition is marshalled into a service partition built for a repository, and the
 * schema service derives its scope. Back toward REST there is no direct mapping, so each scope is
 * matched against the partition options the provider lists for the repository by comparing
 * attribute values of equivalent fields, and the first match becomes a REST partition with its id
 * cleared.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.internal.services.rest.CollectionPartitionsProvider;
import com.selvovo.internal.services.rest.converters.CollectionPartitionModelConverter;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactSchemaScopeRestPartitionConverter {

    private final CollectionPartitionsProvider collectionPartitionsProvider;

    private final CollectionPartitionModelConverter collectionPartitionModelConverter;

    private final CollectionPartitionService collectionPartitionService;

    private final CollectionPartitionSchemaService collectionPartitionSchemaService;

    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

    public ArtifactSchemaScopeRestPartitionConverter(CollectionPartitionsProvider collectionPartitionsProvider,
            CollectionPartitionModelConverter collectionPartitionModelConverter,
            CollectionPartitionService collectionPartitionService,
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            ArtifactRepositoryRegistry artifactRepositoryRegistry) {
        this.collectionPartitionsProvider = collectionPartitionsProvider;
        this.collectionPartitionModelConverter = collectionPartitionModelConverter;
        this.collectionPartitionService = collectionPartitionService;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
    }

    /**
     * Null and empty input both give an empty immutable list. The repository is looked up once
     * from the first partition's repository id, which must be non-null, and that one handle is
     * used for every partition in the list.
     */
    public List<ArtifactSchemaScope> toSchemaScopes(@Nullable List<RestCollectionPartition> restPartitions) {
        if (restPartitions == null || restPartitions.isEmpty()) {
            return ImmutableList.of();
        }
        ArtifactRepositoryHandle repositoryHandle = artifactRepositoryRegistry.retrieveById(
                Preconditions.checkNotNull(restPartitions.get(0).getRepositoryId())).toHandle();
        return restPartitions.stream().map(cp -> toSchemaScope(cp, repositoryHandle)).collect(Collectors.toList());
    }

    public ArtifactSchemaScope toSchemaScope(@NonNull RestCollectionPartition restPartition,
            @NonNull ArtifactRepositoryHandle repositoryHandle) {
        return collectionPartitionSchemaService.getArtifactSchemaScope(toServicePartition(restPartition,
                repositoryHandle));
    }

    /**
     * Result order follows schemaScopes, and a scope with no matching option is dropped, so the
     * result can be shorter than the input. For example, three scopes where only the first and
     * third match give a two-element list.
     */
    public List<RestCollectionPartition> toRestPartitions(List<ArtifactSchemaScope> schemaScopes,
            ArtifactRepositoryHandle repositoryHandle) {
        List<CollectionPartition> partitionOptions = collectionPartitionsProvider
                .listCollectionPartitionOptions(repositoryHandle);

        return schemaScopes
                .stream()
                .map(schemaScope -> findPartitionWithEqualScopeFields(schemaScope, partitionOptions))
                .flatMap(Optional::stream)
                .map(this::toRestWithoutId)
                .collect(Collectors.toList());
    }

    /**
     * The builder is created for the repository, filled by the model converter, and only then
     * created, so the returned partition carries the values from restPartition.
     */
    private CollectionPartition toServicePartition(RestCollectionPartition restPartition,
            ArtifactRepositoryHandle repositoryHandle) {
        CollectionPartitionBuilder builder = collectionPartitionService.newCollectionPartitionBuilder(repositoryHandle);
        collectionPartitionModelConverter.marshalToArtifactsCollectionPartition(restPartition, builder,
                collectionPartitionService);
        return builder.create();
    }

    /**
     * Options are tried in list order and the first one whose fields match wins, even if later
     * options would also match.
     */
    private Optional<CollectionPartition> findPartitionWithEqualScopeFields(ArtifactSchemaScope scope,
            List<CollectionPartition> partitionOptions) {
        // scope fields are linked to partition fields through field equivalence, not identity
        return partitionOptions.stream()
                .filter(cp -> partitionHasEqualScopeFields(scope, cp))
                .findFirst();
    }

    /**
     * Each field of the scope needs an equivalent field in the partition with an equal attribute
     * value, and two nulls count as equal. A scope field with no equivalent fails the match. A
     * scope with no fields matches any partition, because allMatch on an empty stream is true.
     */
    private boolean partitionHasEqualScopeFields(ArtifactSchemaScope scope, CollectionPartition partition) {
        return FieldIterable.from(scope).stream()
                .allMatch(field -> getEquivalentFieldInPartition(field, partition)
                        .map(partitionField -> Objects.equals(scope.getAttribute(field), partition
                                .getAttribute(partitionField)))
                        .orElse(false)
                );
    }

    /**
     * A null from firstField, meaning the partition has no equivalent field, becomes an empty
     * Optional.
     */
    private <T> Optional<Field<T>> getEquivalentFieldInPartition(Field<T> field, CollectionPartition partition) {
        return Optional.ofNullable(FieldIterable.from(partition).equivalent(field)
                .firstField());
    }

    /**
     * The partition is copied before conversion and options are left out. The id is then set to
     * null, so the returned REST partition carries no id.
     */
    private RestCollectionPartition toRestWithoutId(CollectionPartition partition) {
        RestCollectionPartition rest = collectionPartitionModelConverter.toRestCollectionPartition(partition.copy(),
                OptionsStrategy.withoutOptions());
        rest.setId(null);
        return rest;
    }
}
