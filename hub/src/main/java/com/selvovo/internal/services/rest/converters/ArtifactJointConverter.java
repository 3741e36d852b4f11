/*
 * Converts artifact joints between the service model and the REST model. Going out, the repository
 * handle is reduced to its id, the field descriptor is converted, and each stored partition id is
 * loaded through the partition service and rendered as a REST partition without options. Coming
 * in, the REST partitions are reduced back to ids, the repository id is resolved to a handle
 * through the registry, and the field descriptor is matched by identity against the schema the
 * caller supplies. The two directions are not symmetric: REST partitions carry full objects, while
 * the service joint stores only partition ids.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.services.rest.model.RestArtifactJoint;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactJointConverter {
    private final FieldDescriptorConverter fieldDescriptorConverter;
    private final CollectionPartitionModelConverter collectionPartitionModelConverter;
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final CollectionPartitionService collectionPartitionService;

    @Inject
    ArtifactJointConverter(FieldDescriptorConverter fieldDescriptorConverter,
            CollectionPartitionModelConverter collectionPartitionModelConverter,
            ArtifactRepositoryRegistry artifactRepositoryRegistry,
            CollectionPartitionService collectionPartitionService) {
        this.fieldDescriptorConverter = fieldDescriptorConverter;
        this.collectionPartitionModelConverter = collectionPartitionModelConverter;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.collectionPartitionService = collectionPartitionService;
    }

    /**
     * Each partition id triggers a lookup through the partition service, so the cost grows with
     * the number of partitions in the joint.
     */
    public RestArtifactJoint toRest(com.selvovo.hub.collection.ArtifactJoint artifactJoint) {
        String id = artifactJoint.getRepositoryHandle().getId();
        RestFieldDescriptor fieldDescriptor = fieldDescriptorConverter.toRestModelFieldDescriptor(artifactJoint
                .getFieldDescriptor());
        List<RestCollectionPartition> collectionPartitions = artifactJoint.getCollectionPartitionIds().stream()
                .map(this::toRestPartition).collect(Collectors.toList());
        return new RestArtifactJoint(artifactJoint.getId(), id, fieldDescriptor, collectionPartitions);
    }

    public com.selvovo.hub.collection.ArtifactJoint toService(RestArtifactJoint restJoint, Schema schema) {
        // Ids are validated first so a joint with an id-less partition is rejected before any
        // repository or schema lookup runs.
        List<String> partitionIds = toPartitionIdsChecked(restJoint.getCollectionPartitions());
        // The REST model carries only the repository id; the registry turns it back into a full
        // handle, and its behaviour on an unknown id is decided by the registry.
        ArtifactRepositoryHandle repositoryHandle = artifactRepositoryRegistry.retrieveById(
                restJoint.getRepositoryId()).toHandle();
        // The schema is needed here because the descriptor is resolved against that schema's
        // fields by identity rather than rebuilt from the REST data.
        FieldDescriptor<?> fieldDescriptor = fieldDescriptorConverter.toServiceModelFieldDescriptorByIdentity(
                restJoint.getFieldDescriptor(), schema);

        ArtifactJoint.ArtifactJointBuilder builder = com.selvovo.hub.collection.ArtifactJoint.builder();
        // The id is set only when present, so a new joint without an id is left to the builder's
        // default.
        if (restJoint.getId() != null) {
            builder.id(restJoint.getId());
        }
        return builder.collectionPartitionIds(partitionIds).repositoryHandle(repositoryHandle)
                .fieldDescriptor(fieldDescriptor).create();
    }

    private RestCollectionPartition toRestPartition(String id) {
        CollectionPartition partition = collectionPartitionService.retrieve(id);
        // The REST partition is built from partition.copy() rather than from the instance the
        // service returned, and options are always left out.
        return collectionPartitionModelConverter.toRestCollectionPartition(partition.copy(),
                OptionsStrategy.withoutOptions());
    }

    private List<String> toPartitionIdsChecked(List<RestCollectionPartition> restPartitions) {
        // Null ids are filtered out and the size compared with the input, e.g. three partitions
        // with one null id yield two ids, 2 != 3, and an IllegalStateException is thrown.
        List<String> ids = restPartitions.stream().map(RestCollectionPartition::getId).filter(Objects::nonNull)
                .collect(Collectors.toList());
        Preconditions.checkState(ids.size() == restPartitions.size(),
                "All partitions within the artifact joint must have an id");
        return ids;
    }
}
