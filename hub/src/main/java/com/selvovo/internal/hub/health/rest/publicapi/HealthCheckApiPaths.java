/*
 * Holds the public health endpoint path, which the controller and the exclusions share.
 */
package com.selvovo.internal.hub.health.rest.publicapi;

public class HealthCheckApiPaths {
    public static final String BASE_PATH = "/api/v1/health";

    private HealthCheckApiPaths() {
    }
}
