/*
 * Maps each field of a collection partition's schema to the equivalent field in the partition's
 * artifact schema, dropping fields that have no equivalent. The repository's builder strategy
 * supplies the equivalence. For repositories whose connector lists the version-control category, a
 * field whose template names a standard field present in the artifact schema serves as a fallback.
 * The checked variant uses the strategy's checked lookup when no such standard-field match exists;
 * the unchecked variant never does.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ArtifactSchemaPartitionFieldProvider {
    private final CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final ConnectorDiscoveryService connectorDiscoveryService;

    @Inject
    ArtifactSchemaPartitionFieldProvider(
            CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory,
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            ConnectorDiscoveryService connectorDiscoveryService) {
        this.collectionPartitionBuilderStrategyFactory = Preconditions.checkNotNull(collectionPartitionBuilderStrategyFactory);
        this.collectionPartitionSchemaService = Preconditions.checkNotNull(collectionPartitionSchemaService);
        this.connectorDiscoveryService = Preconditions.checkNotNull(connectorDiscoveryService);
    }

    List<Field<?>> getEquivalentPartitionFieldsFromArtifactSchemaChecked(CollectionPartition partition) {
        return getEquivalentPartitionFieldsFromArtifactSchema(partition, true /* checked */);
    }

    List<Field<?>> getEquivalentPartitionFieldsFromArtifactSchema(CollectionPartition partition) {
        return getEquivalentPartitionFieldsFromArtifactSchema(partition, false /* checked */);
    }

    private List<Field<?>> getEquivalentPartitionFieldsFromArtifactSchema(CollectionPartition partition,
            boolean validateFieldInArtifactSchema) {
        // The strategy and the artifact schema are looked up once per call and reused for every
        // partition field.
        return getEquivalentPartitionFieldsFromArtifactSchema(
                partition,
                collectionPartitionBuilderStrategyFactory.create(partition.getRepositoryHandle()),
                collectionPartitionSchemaService.getArtifactSchema(partition),
                validateFieldInArtifactSchema);
    }

    private List<Field<?>> getEquivalentPartitionFieldsFromArtifactSchema(CollectionPartition partition,
            CollectionPartitionBuilderStrategy builderStrategy, Schema artifactSchema,
            boolean validateFieldInArtifactSchema) {

        // Output keeps partition schema order; fields that map to null are removed, so the list
        // can be shorter than the partition schema.
        return partition
                .getSchema()
                .getFields()
                .stream()
                .map(field -> getEquivalentField(builderStrategy, artifactSchema, validateFieldInArtifactSchema, field,
                        partition))
                .filter(field -> field != null)
                .collect(Collectors.toList());
    }

    @Nullable
    private Field<?> getEquivalentField(CollectionPartitionBuilderStrategy builderStrategy, Schema artifactSchema,
            boolean validateFieldInArtifactSchema, Field<?> field, CollectionPartition partition) {

        Field<?> fieldWithEquivalentStandardField = isVersionControlConnector(partition) ? getFieldWithMatchingStandardField(
                field, artifactSchema) : null;

        // The checked lookup is used only when validation is requested and no standard-field match
        // was found; a standard-field match sends the field through the unchecked branch below
        // even in checked mode.
        if (validateFieldInArtifactSchema && fieldWithEquivalentStandardField == null) {
            return builderStrategy.getEquivalentFieldChecked(artifactSchema.getFields(), field);
        } else {
            // The strategy's answer wins; the standard-field match is used only when the strategy
            // returns null, and if both are null the result is null, which the caller filters out.
            return Optional
                    .<Field<?>> ofNullable(builderStrategy.getEquivalentField(artifactSchema.getFields(), field))
                    .orElse(fieldWithEquivalentStandardField);
        }
    }

    /**
     * Asks the connector for the partition's connector kind whether its repository categories
     * include VERSION_CONTROL; this lookup runs once for each partition field.
     */
    private boolean isVersionControlConnector(CollectionPartition partition) {
        return connectorDiscoveryService
                .getConnector(
                        partition.getRepositoryHandle().getConnectorKind())
                .listRepositoryCategories()
                .contains(StandardRepositoryCategory.VERSION_CONTROL);
    }

    @Nullable
    private Field<?> getFieldWithMatchingStandardField(Field<?> field, Schema schema) {
        // A field without a template, or whose template gives no standard field, yields null;
        // otherwise the schema is asked for that standard field.
        return Optional
                .ofNullable(field.getFieldTemplate())
                .map(ft -> ft.getStandardField())
                .map(schema::getField)
                .orElse(null);
    }
}
