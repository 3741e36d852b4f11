/*
 * Rejects an artifact event whose artifact takes no part in the sync; the message is required, and
 * a null one throws NullPointerException.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

public class ArtifactNotParticipatingInSyncException extends InvalidArtifactEventException {
    private static final long serialVersionUID = 1L;

    public ArtifactNotParticipatingInSyncException(String message) {
        super(checkNotNull(message, "Must provide a message"));
    }

}
