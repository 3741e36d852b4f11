package com.selvovo.hub.collection.artifacts.schema;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.RepositoryCollection;

import java.util.Optional;

/**
 * Provides the schemas for a whole repository collection.
 */
public interface RepositoryCollectionSchemaService {

    /**
     * Returns the schema for the given collection.
     * 
     * @param collection
     * @throws ArtifactSchemaUnavailableException when the schema is not available
     */
    Schema getArtifactSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException;

    /**
     * Returns the schema for test steps in the given collection.
     * 
     * @param collection
     * @throws ArtifactSchemaUnavailableException when the schema is not available
     */
    Optional<Schema> getTestStepSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException;

    /**
     * Returns the schema for test steps in the given collection.
     *
     * This method has the same functionality as {@link #getTestStepSchema(RepositoryCollection)}, but only tries to
     * determine a schema based on the base fields of test steps.
     *
     * @param collection
     * @throws ArtifactSchemaUnavailableException when the schema is not available
     */
    Optional<Schema> getBaseTestStepSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException;

    /**
     * Returns the schema for worklogs in the given collection.
     * 
     * @param collection
     * @throws ArtifactSchemaUnavailableException when the schema is not available
     */
    Optional<Schema> getWorklogSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException;
}
