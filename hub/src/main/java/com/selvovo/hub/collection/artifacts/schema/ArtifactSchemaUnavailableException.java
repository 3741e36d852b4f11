/*
 * Unchecked exception declared by partition and collection schema lookups when a schema cannot be
 * obtained. The options processor catches it and gives that partition no options.
 */
package com.selvovo.hub.collection.artifacts.schema;

/**
 * Thrown when an artifact schema cannot be retrieved.
 */
public class ArtifactSchemaUnavailableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ArtifactSchemaUnavailableException(String message) {
        super(message);
    }

    public ArtifactSchemaUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

}
