/*
 * Health check named "licenseIsValid". It is healthy only when a license can be retrieved and
 * every listed integration passes both the licensed-feature and the licensed-connector validation
 * rules. An unhealthy result carries one sentence naming the first failing condition. The check
 * reports that it requires the database.
 */
package com.selvovo.internal.services.integration;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.health.NamedHealthCheck;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.license.LicenseService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ValidLicenseHealthCheck extends NamedHealthCheck {
    private final IntegrationLicensedFeatureValidationRule featureValidationRule;
    private final IntegrationLicensedConnectorValidationRule connectorValidationRule;
    private final IntegrationService integrationService;
    private final LicenseService licenseService;

    @Inject
    ValidLicenseHealthCheck(IntegrationLicensedFeatureValidationRule featureValidationRule,
            IntegrationLicensedConnectorValidationRule connectorValidationRule,
            IntegrationService integrationService,
            LicenseService licenseService) {
        // Null collaborators are rejected with a NullPointerException when the check is
        // constructed.
        this.featureValidationRule = Preconditions.checkNotNull(featureValidationRule);
        this.connectorValidationRule = Preconditions.checkNotNull(connectorValidationRule);
        this.integrationService = Preconditions.checkNotNull(integrationService);
        this.licenseService = Preconditions.checkNotNull(licenseService);
    }

    @Override
    public String getName() {
        return "licenseIsValid";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        // Short-circuits, so the integrations are not validated when no license is configured.
        if (licenseIsConfigured() && licenseIsValidforIntegrations()) {
            return HealthCheck.Result.healthy();
        } else {
            return HealthCheck.Result.unhealthy(createUnhealthymessage());
        }
    }

    /**
     * Both conditions are evaluated again here, not reused from checkHealth. A missing license
     * takes precedence, so at most one sentence is added.
     */
    private String createUnhealthymessage() {
        String unhealthyMessage = "";
        if (!licenseIsConfigured()) {
            unhealthyMessage += " A license has not been configured.";
        } else if (!licenseIsValidforIntegrations()) {
            unhealthyMessage += " The license is not valid for the configured integrations.";
        }

        // Trimming removes the leading space that each appended sentence starts with.
        return unhealthyMessage.trim();
    }

    private boolean licenseIsValidforIntegrations() {
        // Errors from both rules are collected across all integrations, though only emptiness is
        // used. With no integrations the list is empty and the license counts as valid.
        List<Integration> integrations = integrationService.list();
        List<ApplicationError> errors = integrations.stream()
                .flatMap(integration -> Stream.concat(featureValidationRule.validate(integration).stream(),
                        connectorValidationRule.validate(integration).stream()))
                .collect(Collectors.toList());
        return errors.isEmpty();
    }

    private boolean licenseIsConfigured() {
        try {
            // The retrieved license is not inspected. Only NotFoundException means "not
            // configured"; any other exception propagates out of checkHealth.
            licenseService.retrieve();
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isDatabaseRequired() {
        return true;
    }

}
