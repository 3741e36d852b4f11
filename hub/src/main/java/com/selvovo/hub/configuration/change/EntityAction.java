package com.selvovo.hub.configuration.change;

/**
 * What happens to a configuration entity as the result of a change.
 */
public enum EntityAction {
    DELETE,
    UPDATE,
    /**
     * Literally, NO action
     */
    NONE
}
