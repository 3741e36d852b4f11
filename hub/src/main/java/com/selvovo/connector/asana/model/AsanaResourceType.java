/*
 * Type prefixes that AsanaFormattedId accepts when parsing a type:gid string.
 */
package com.selvovo.connector.asana.model;

public enum AsanaResourceType {
    task,
}
