/*
 * Turns one serialized event into another and may reject the input with
 * InvalidArtifactEventException.
 */
package com.selvovo.services.artifact.serialization;

import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

public interface SerializedArtifactEventChange {
    String apply(String serializedEvent) throws InvalidArtifactEventException;
}
