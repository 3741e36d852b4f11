/*
 * Holds an account id; getId returns it unchanged, and it may be null.
 */
package com.selvovo.connector.leankit.model;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitAccountsResponse {

    @Nullable
    private String id;

    @Nullable
    public String getId() {
        return this.id;
    }
}
