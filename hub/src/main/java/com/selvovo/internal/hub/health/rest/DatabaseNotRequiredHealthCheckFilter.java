/*
 * Health check filter for when the database is down: it keeps a NamedHealthCheck only if that
 * check reports no database requirement.
 */
package com.selvovo.internal.hub.health.rest;

import com.codahale.metrics.health.HealthCheck;
import com.codahale.metrics.health.HealthCheckFilter;
import com.selvovo.hub.health.NamedHealthCheck;

import org.eclipse.jdt.annotation.Nullable;

class DatabaseNotRequiredHealthCheckFilter implements HealthCheckFilter {

    @Override
    public boolean matches(@Nullable String name, @Nullable final HealthCheck healthCheck) {
        if (healthCheck instanceof NamedHealthCheck) {
            NamedHealthCheck namedHealthCheck = (NamedHealthCheck) healthCheck;

            return !namedHealthCheck.isDatabaseRequired();
        }

        // Any other check matches, including a null one, because instanceof is false for null.
        return true;
    }

}
