/*
 * Applies a serialized event change to stored artifact events.
 */
package com.selvovo.services.artifact.serialization;

public interface SerializedArtifactEventStorageService {
    void apply(SerializedArtifactEventChange change);
}
