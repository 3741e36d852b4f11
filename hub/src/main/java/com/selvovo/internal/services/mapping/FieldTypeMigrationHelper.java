/*
 * Provides the schema lookups and type checks used by the field-type migrator. It decides a
 * mapping's direction from the collection's mapping-to-model ids and builds the collection's
 * artifact schema from its first partition. It also tests whether a field or a field descriptor is
 * a ContainerLink, ArtifactLink or ValueWithLabel, either directly or as a component type.
 */
package com.selvovo.internal.services.mapping;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class FieldTypeMigrationHelper {
    /**
     * Both services are held as Providers and resolved only at the point of use.
     */
    private final Provider<CollectionPartitionSchemaService> collectionPartitionSchemaService;
    private final Provider<CollectionPartitionService> collectionPartitionService;

    @Inject
    FieldTypeMigrationHelper(Provider<CollectionPartitionSchemaService> collectionPartitionSchemaService,
            Provider<CollectionPartitionService> collectionPartionService) {
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.collectionPartitionService = collectionPartionService;
    }

    boolean isToModel(ArtifactAndModelMappingBuilder builder, RepositoryCollection repositoryCollection) {
        // A builder whose id is not among the collection's mapping-to-model ids is treated as
        // mapping from the model.
        return repositoryCollection.getMappingToModelIds().contains(builder.getId());
    }

    Schema getArtifactSchema(RepositoryCollection collection) {
        if (collection.getCollectionPartitionIds().isEmpty()) {
            // A collection without partitions yields a schema with no fields, so no field of a
            // mapping resolves against it.
            return Schemas.schemaWithFields();
        }
        // the first partition serves as the exemplar for the collection's schema
        CollectionPartition exemplarPartiton = collectionPartitionService.get().retrieve(
                collection.getCollectionPartitionIds().get(0));
        // Only the first partition is consulted; other partitions' schemas are not compared.
        return collectionPartitionSchemaService.get().getArtifactSchema(exemplarPartiton);
    }

    boolean isValueWithLabel(FieldDescriptor<?> fieldDescriptorToMigrate) {
        // A component-type match also covers descriptors whose values are collections of
        // ValueWithLabel.
        return FieldDescriptorPredicates.type(ValueWithLabel.class)
                .or(FieldDescriptorPredicates.componentType(ValueWithLabel.class)).test(fieldDescriptorToMigrate);
    }

    boolean isContainerLink(Optional<Field<?>> currentField) {
        // An absent field yields false.
        return currentField.filter(FieldPredicates.ofType(ContainerLink.class)).isPresent();
    }

    boolean isContainerLink(FieldDescriptor<?> fieldDescriptorToMigrate) {
        // This overload tests a recorded descriptor, including component types, rather than a live
        // schema field.
        return FieldDescriptorPredicates.type(ContainerLink.class)
                .or(FieldDescriptorPredicates.componentType(ContainerLink.class)).test(fieldDescriptorToMigrate);
    }

    boolean isArtifactLink(FieldDescriptor<?> fieldDescriptor) {
        return FieldDescriptorPredicates.type(ArtifactLink.class)
                .or(FieldDescriptorPredicates.componentType(ArtifactLink.class)).test(fieldDescriptor);
    }

}
