/*
 * Health check named licenseConfigured that is healthy whenever the license service returns a
 * license, expired or not. It is unhealthy when retrieval throws NotFoundException, and it
 * declares that it needs the database.
 */
package com.selvovo.internal.hub.license;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.health.NamedHealthCheck;
import com.selvovo.hub.license.LicenseService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LicenseHealthCheck extends NamedHealthCheck {

    private final LicenseService licenseService;

    @Inject
    LicenseHealthCheck(LicenseService licenseService) {
        this.licenseService = Preconditions.checkNotNull(licenseService);
    }

    public String getName() {
        return "licenseConfigured";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        try {
            // The returned license is discarded; only whether retrieval succeeds matters.
            licenseService.retrieve();
            return HealthCheck.Result.healthy();
        }
        catch (NotFoundException e) {
            return HealthCheck.Result.unhealthy("A license has not been configured.");
        }
    }

    @Override
    public boolean isDatabaseRequired() {
        return true;
    }
}
