package com.selvovo.hub.collection.artifacts.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.Optional;

/**
 * Provides the schemas for a single collection partition. The artifact, test step and worklog
 * schemas each have a separate creation variant.
 */
public interface CollectionPartitionSchemaService {

    /**
     * Returns the schema for the given partition.
     * 
     * @param partition
     * @throws ArtifactSchemaUnavailableException when the schema is not available
     */
    Schema getArtifactSchema(CollectionPartition partition) throws ArtifactSchemaUnavailableException;

    /**
     * Returns a schema for artifacts in the given partition that can be used to create a new artifact.
     */
    Optional<Schema> getArtifactCreationSchema(CollectionPartition partition);

    /**
     * Returns the {@link ArtifactSchemaScope} for which the schema of the given partition is valid.
     */
    ArtifactSchemaScope getArtifactSchemaScope(CollectionPartition partition);

    /**
     * Returns the schema for test steps in the given partition.
     * 
     * @param partition
     */
    Optional<Schema> getTestStepSchema(CollectionPartition partition) throws ArtifactSchemaUnavailableException;

    /**
     * Returns a schema for test steps in the given partition that can be used to create a new test step.
     * 
     * @param partition
     */
    Optional<Schema> getTestStepCreationSchema(CollectionPartition partition)
            throws ArtifactSchemaUnavailableException;

    /**
     * Returns the schema for worklogs in the given partition.
     * 
     * @param partition
     */
    Optional<Schema> getWorklogSchema(CollectionPartition partition);

    /**
     * Returns a schema for worklogs in the given partition that can be used to create a new worklog record.
     * 
     * @param partition
     */
    Optional<Schema> getWorklogCreationSchema(CollectionPartition partition);
    
    /**
     * Reports whether the partition's artifact schema can be obtained without retrieving any
     * artifacts.
     */
    boolean canGetArtifactSchemaWithoutArtifactRetrieval(CollectionPartition partition);
}
