/*
 * Names the two directions a Jama relationship link field can take.
 */
package com.selvovo.connector.jama.schema;

public enum JamaRelationshipDirection {
    DOWNSTREAM("downstream"), UPSTREAM("upstream");

    private final String direction;

    private JamaRelationshipDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        // The lowercase word is used in link field labels, identities and the direction property.
        return direction;
    }
}
