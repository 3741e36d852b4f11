package com.selvovo.hub.repository.artifact.change;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.context.HubContext;

/**
 * Functional interface for changing an {@link ArtifactHandle}.
 * 
 */
public interface ArtifactHandleChange extends HandleChange<ArtifactHandle> {
    /**
     * Identifies the hub context that caused this change, so downstream stores can attribute or
     * scope the update.
     */
    HubContext getCauseContext();
}
