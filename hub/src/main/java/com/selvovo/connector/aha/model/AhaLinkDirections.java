/*
 * Says whether the linked artifact is the parent or the child.
 */
package com.selvovo.connector.aha.model;

public enum AhaLinkDirections {
    LINKED_ARTIFACT_IS_PARENT, LINKED_ARTIFACT_IS_CHILD;
}
