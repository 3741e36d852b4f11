/*
 * Reports whether the security service is fully ready, as a named health check. checkHealth first
 * asks the SecurityService for three flags: configured, initialized and secure. If all three hold,
 * it then scans the ApplicationErrorService list for an error whose code equals
 * SECURITY_NOT_INITIALIZED_ERROR_CODE. If such an error is found, the result is unhealthy even
 * though every flag passed. If any flag fails, the unhealthy message names each failing flag.
 */
package com.selvovo.internal.hub.security;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.health.NamedHealthCheck;
import com.selvovo.hub.security.SecurityService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SecurityHealthCheck extends NamedHealthCheck {

    private final SecurityService securityService;

    private final ApplicationErrorService errorService;

    /**
     * Package-private so code in this package can refer to the same code that
     * hasSecurityNotInitializedError matches.
     */
    static final String SECURITY_NOT_INITIALIZED_ERROR_CODE = "CCRRTT-16001E";

    @Inject
    public SecurityHealthCheck(SecurityService securityService, ApplicationErrorService errorService) {
        this.securityService = Preconditions.checkNotNull(securityService);
        this.errorService = Preconditions.checkNotNull(errorService);
    }

    @Override
    public String getName() {
        return "securityIsSetUp";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        if (securityService.isConfigured() && securityService.isInitialized() && securityService.isSecure()) {
            // A matching recorded error overrides three passing flags, and gives only a generic
            // message.
            if (hasSecurityNotInitializedError()) {
                return HealthCheck.Result.unhealthy("Security error.");
            }
            return HealthCheck.Result.healthy();
        }
        return HealthCheck.Result.unhealthy(createUnhealthymessage());
    }

    /**
     * Each failed flag appends a sentence with a leading space, and trim drops the first one. If
     * only configured and secure fail, the result is "Security has not been configured. Security
     * service is not configured to use encryption."
     */
    private String createUnhealthymessage() {
        String unhealthyMessage = "";
        if (!securityService.isConfigured()) {
            unhealthyMessage += " Security has not been configured.";
        }
        if (!securityService.isInitialized()) {
            unhealthyMessage += " Security has not been initialized.";
        }
        if (!securityService.isSecure()) {
            unhealthyMessage += " Security service is not configured to use encryption.";
        }
        return unhealthyMessage.trim();
    }

    private boolean hasSecurityNotInitializedError() {
        // anyMatch stops at the first error whose code is equal to the constant. An empty list
        // gives false.
        return errorService.listApplicationErrors().stream()
                .anyMatch(error -> error.getCode().equals(SECURITY_NOT_INITIALIZED_ERROR_CODE));
    }

    @Override
    public boolean isDatabaseRequired() {
        return true;
    }
}
