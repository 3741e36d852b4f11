/*
 * Fetches an artifact from a supplier and returns a working copy, retrying immediately on
 * ArtifactNotFoundException; other exceptions propagate.
 */
package com.selvovo.internal.services.collection;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;

import java.util.Optional;
import java.util.function.Supplier;

public class ArtifactNotFoundRetrier {
    static final int MAX_RETRIES_ON_ARTIFACT_NOT_FOUND = 10;

    public static Optional<ArtifactWorkingCopy> retryOnArtifactNotFound(Supplier<Artifact> callable) {
        int retryCount = 0;
        while (true) {
            try {
                return Optional.of(callable.get().createWorkingCopy());
            } catch (ArtifactNotFoundException e) {
                // Checked before incrementing, so the supplier runs up to eleven times, the first
                // attempt plus ten retries, before empty is returned.
                if (retryCount == MAX_RETRIES_ON_ARTIFACT_NOT_FOUND) {
                    return Optional.empty();
                }
            }

            retryCount++;
        }
    }

    private ArtifactNotFoundRetrier() {

    }

}
