/*
 * Health check named licenseExpired that is unhealthy when the stored license is expired or no
 * license exists, and healthy otherwise. It asks the license service on each check and declares
 * that it needs the database.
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
public class LicenseExpiredHealthCheck extends NamedHealthCheck {

    private final LicenseService licenseService;

    @Inject
    LicenseExpiredHealthCheck(LicenseService licenseService) {
        this.licenseService = Preconditions.checkNotNull(licenseService);
    }

    @Override
    public String getName() {
        return "licenseExpired";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        try {
            if (licenseService.retrieve().isExpired()) {
                return HealthCheck.Result.unhealthy("The license has expired.");
            }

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
