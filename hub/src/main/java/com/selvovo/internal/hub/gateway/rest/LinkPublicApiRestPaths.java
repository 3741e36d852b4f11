package com.selvovo.internal.hub.gateway.rest;

/**
 * A static holder class for path strings to the rest endpoints for Link that are publicly available.
 * 
 */
class LinkPublicApiRestPaths {

    /**
     * Base path for posting artifacts; a collection path and optional token follow it.
     */
    static final String BASE_PATH_ARTIFACTS = "/api/v1/artifacts";
}
