/*
 * Holds what happens when no conditional route matches: a default target and a flag for raising an
 * error. Both are nullable, and the no-argument constructor leaves both of them null.
 */
package com.selvovo.services.rest.model;

public class RestNoMatchConditionalRouteStrategy {
    private RestRouteTarget defaultTarget;

    private Boolean shouldError;

    public RestNoMatchConditionalRouteStrategy() {
    }

    public RestNoMatchConditionalRouteStrategy(RestRouteTarget defaultTarget, Boolean shouldError) {
        this.defaultTarget = defaultTarget;
        this.shouldError = shouldError;
    }

    public RestRouteTarget getDefaultTarget() {
        return defaultTarget;
    }

    public Boolean shouldError() {
        return shouldError;
    }
}
