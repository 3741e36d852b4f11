/*
 * Immutable pair of an id and a type, set once in the constructor.
 */
package com.selvovo.connector.hp.nga.model;

public class IdAndType {
    private final String id;
    private final String type;

    public IdAndType(String id, String type) {
        this.id = id;
        this.type = type;
    }

}
