/*
 * Holds the id of a created card; getId may return null when no id was set.
 */
package com.selvovo.connector.leankit.model;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitCreateCardResponse {
    
    @Nullable
    private String id;

    @Nullable
    public String getId() {
        return this.id;
    }
}
