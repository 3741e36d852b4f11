/*
 * A single key/value configuration entry; either the key or the value may be null.
 */
package com.selvovo.connector.irise.model;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseConfiguration {
    @Nullable
    private String key;
    @Nullable
    private String value;

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
