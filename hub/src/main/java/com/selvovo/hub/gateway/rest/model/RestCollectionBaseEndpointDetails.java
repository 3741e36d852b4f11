/*
 * Immutable holder for a base URL; passing a null URL throws NullPointerException at construction.
 */
package com.selvovo.hub.gateway.rest.model;

import com.google.common.base.Preconditions;

public class RestCollectionBaseEndpointDetails {
    private final String baseUrl;

    public RestCollectionBaseEndpointDetails(String baseUrl) {
        this.baseUrl = Preconditions.checkNotNull(baseUrl);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

}
