/*
 * Declares queries that list the model and repository fields used in state transitions, for a
 * partition or a whole collection. It also lists the MappedFields needed to create an artifact in
 * a partition.
 */
package com.selvovo.services.mapping.statetransition;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.services.mapping.MappedFields;

import java.util.Collection;

public interface StateTransitionFieldMappingComputer {

    Collection<Field<?>> getModelFieldsUsedInTransitions(CollectionPartition collectionPartition);

    Collection<Field<?>> getModelFieldsUsedInTransitions(RepositoryCollection collection);

    /**
     * Unlike the model-side queries, this one also takes a Schema.
     */
    Collection<Field<?>> getRepositoryFieldsUsedInTransitions(CollectionPartition collectionPartition,
            Schema schema);

    Collection<MappedFields> getMappedFieldsRequiredToCreateArtifact(CollectionPartition collectionPartition);

}
