package com.selvovo.hub.integration;

public enum ConflictResolutionStrategy {

    USE_SOURCE_COLLECTION_VALUE,

    USE_TARGET_COLLECTION_VALUE,

    /**
     * Don't attempt to resolve conflicts.
     */
    NONE

}
