/*
 * Immutable wrapper for a token string; a null token throws NullPointerException at construction.
 */
package com.selvovo.hub.gateway.rest.model;

import com.google.common.base.Preconditions;

public class RestCollectionToken {

    private final String token;

    public RestCollectionToken(String token) {
        this.token = Preconditions.checkNotNull(token);
    }

    public String getToken() {
        return token;
    }

}
