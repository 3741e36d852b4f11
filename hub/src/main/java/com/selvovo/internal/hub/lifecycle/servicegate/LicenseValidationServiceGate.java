/*
 * Allows processing exactly when the LicenseValidationService reports the license as valid,
 * whatever context is passed in.
 */
package com.selvovo.internal.hub.lifecycle.servicegate;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.license.LicenseValidationService;
import com.selvovo.hub.lifecycle.ServiceGate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LicenseValidationServiceGate implements ServiceGate {

    private final LicenseValidationService licenseValidationService;

    @Inject
    LicenseValidationServiceGate(LicenseValidationService licenseValidationService) {
        this.licenseValidationService = licenseValidationService;
    }

    @Override
    public boolean canProcess(HubContext context) {
        // Nothing is cached here, so the service is asked again on every call.
        return licenseValidationService.isLicenseValid();
    }
}
