/*
 * Named feature read from JSON; a missing name comes back as an empty string.
 */
package com.selvovo.connector.hp.nga.model;

public class HpNgaSchemaFieldFeature {
    private String name;

    public String getName() {
        return name == null ? "" : name;
    }
}
