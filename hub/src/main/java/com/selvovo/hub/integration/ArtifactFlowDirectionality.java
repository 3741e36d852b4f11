package com.selvovo.hub.integration;

/**
 * Which way changes flow between the source and target collections of an integration.
 */
public enum ArtifactFlowDirectionality {
    /**
     * Changes from the source collection will be flowed to the target; changes from the target will not be flowed to the source. 
     */
    UNIDIRECTIONAL, 
    /**
     * Changes from the source collection will be flowed to the target, and vice-versa.
     */
    BIDIRECTIONAL;
}
