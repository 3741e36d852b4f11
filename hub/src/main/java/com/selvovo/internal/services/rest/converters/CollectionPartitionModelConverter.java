/*
 * Moves collection partition data between a CollectionPartitionBuilder and a
 * RestCollectionPartition, relying on EntityMarshaller for the per-field values. Toward REST it
 * sets the id, repository id, schema, log identity and artifact type directly, then has the
 * marshaller copy every schema field. Toward the builder there is a strict entry point and a
 * lenient refresh entry point, which differ only in which marshaller method they call. The
 * artifact type is CONTAINER when the containment predicate finds an attribute with a container
 * tag, and WORK_ITEM otherwise.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestCollectionPartition.RestCollectionPartitionArtifactType;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionModelConverter {

    private final EntityMarshaller entityMarshaler;
    private final SchemaModelConverter schemaModelConverter;

    private final ContainmentPredicates containmentPredicates;

    @Inject
    CollectionPartitionModelConverter(EntityMarshaller entityMarshaler, SchemaModelConverter schemaModelConverter,
            ContainmentPredicates containmentPredicates) {
        this.entityMarshaler = entityMarshaler;
        this.schemaModelConverter = schemaModelConverter;
        this.containmentPredicates = containmentPredicates;
    }

    public RestCollectionPartition toRestCollectionPartition(CollectionPartitionBuilder artifactCollection,
            OptionsStrategy optionsStrategy) {
        RestCollectionPartition modelCollectionPartition = new RestCollectionPartition();

        modelCollectionPartition.setId(artifactCollection.getId());
        modelCollectionPartition.setRepositoryId(artifactCollection.getRepositoryHandle().getId());

        // The marshaller's isSupported check is handed to the schema converter together with the
        // caller's options strategy.
        modelCollectionPartition.setSchema(schemaModelConverter.toRestSchema(artifactCollection.getSchema(),
                optionsStrategy, entityMarshaler::isSupported));
        // Builds a partition from the builder only to read its log identity; every other value is
        // read from the builder itself.
        modelCollectionPartition.setLogIdentity(artifactCollection.create().getLogIdentity());
        modelCollectionPartition.setCollectionPartitionArtifactType(getArtifactType(artifactCollection));

        // Each field of the builder's schema is marshalled onto the REST object in schema order,
        // after the fixed properties above are set.
        for (Field<?> field : artifactCollection.getSchema().getFields()) {
            entityMarshaler.marshalToRest(field, artifactCollection, modelCollectionPartition);
        }

        return modelCollectionPartition;
    }

    public void marshalToArtifactsCollectionPartition(RestCollectionPartition collectionPartition,
            CollectionPartitionBuilder collectionPartitionBuilder, OptionsProvider optionsProvider) {
        marshalToArtifactsCollectionPartition(collectionPartition, collectionPartitionBuilder, optionsProvider, true);
    }

    public void refreshToArtifactsCollectionPartition(RestCollectionPartition collectionPartition,
            CollectionPartitionBuilder collectionPartitionBuilder, OptionsProvider optionsProvider) {
        marshalToArtifactsCollectionPartition(collectionPartition, collectionPartitionBuilder, optionsProvider, false);
    }

    /**
     * isStrict selects marshalToMutableEntity when true and marshalToMutableEntityLenient when
     * false; there is no other difference between the two public entry points.
     */
    private void marshalToArtifactsCollectionPartition(RestCollectionPartition collectionPartition,
            CollectionPartitionBuilder collectionPartitionBuilder, OptionsProvider optionsProvider,
            boolean isStrict) {

        if (isStrict) {
            entityMarshaler.marshalToMutableEntity(collectionPartition, collectionPartitionBuilder, optionsProvider);
        } else {
            entityMarshaler.marshalToMutableEntityLenient(collectionPartition, collectionPartitionBuilder,
                    optionsProvider);
        }

    }

    /**
     * Tests the builder itself, not a created partition, against the container-tag predicate.
     */
    private RestCollectionPartitionArtifactType getArtifactType(CollectionPartitionBuilder partitionBuilder) {
        boolean isContainer = containmentPredicates.entityHasAttributeWithContainerTag().test(partitionBuilder);
        if (isContainer) {
            return RestCollectionPartitionArtifactType.CONTAINER;
        }
        return RestCollectionPartitionArtifactType.WORK_ITEM;
    }

}
