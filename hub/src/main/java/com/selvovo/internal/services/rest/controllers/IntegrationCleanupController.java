/*
 * Deletes persisted data tied to integrations, either for one scenario found by name or for all
 * integrations. Both paths first check the caller's permissions and require a testing instance
 * type. They then remove integration entries through the cleanup service and delete historical
 * activity matching a filter. Each successful deletion is logged together with the acting user's
 * name.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.http.error.UnauthorizedUserException;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.settings.HubSettingsConstants;
import com.selvovo.hub.settings.HubSettingsFields;
import com.selvovo.hub.settings.HubSettingsService;
import com.selvovo.services.activity.HistoricalActivityService;
import com.selvovo.services.integration.IntegrationCleanupService;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IntegrationCleanupController {

    private final Logger logger = LoggerFactory.getLogger(IntegrationCleanupController.class);
    private final IntegrationScenarioService integrationScenarioService;
    private final IntegrationCleanupService integrationCleanupService;
    private final HistoricalActivityService historicalActivityService;
    private final UserContextService userContextService;
    private final HubSettingsService hubSettingsService;

    @Inject
    IntegrationCleanupController(IntegrationScenarioService integrationScenarioService,
            IntegrationCleanupService integrationCleanupService,
            HistoricalActivityService historicalActivityService,
            UserContextService userContextService,
            HubSettingsService hubSettingsService) {
        this.integrationScenarioService = integrationScenarioService;
        this.integrationCleanupService = integrationCleanupService;
        this.historicalActivityService = historicalActivityService;
        this.userContextService = userContextService;
        this.hubSettingsService = hubSettingsService;
    }

    /**
     * Both checks run before the scenario lookup, so an unauthorised or non-testing call fails
     * without a search. Entries are removed for every integration id of the scenario before
     * activity is deleted, and the log line is written only if every step completes without
     * throwing.
     */
    public void deleteDataAssociatedWithIntegration(@NonNull String integrationScenarioName) {
        checkUserPermissions();
        checkInstanceType();
        IntegrationScenario scenario = findIntegrationScenarioWithName(integrationScenarioName);
        scenario.getIntegrationIds().forEach(integrationCleanupService::removeEntriesAssociatedWithIntegration);
        // Activity is limited to the scenario's id, so activity belonging to other scenarios is
        // kept.
        ActivityFilter filter = ActivityFilter.builder().integrationScenarioId(Optional.of(scenario.getId())).create();
        historicalActivityService.delete(filter);
        logger.info("Persistent data for integration \"{}\" was deleted by \"{}\".", integrationScenarioName,
                getUserName());
    }

    /**
     * Runs the same checks, then removes every integration entry and deletes activity with an
     * empty filter, which carries no scenario restriction.
     */
    public void deleteDataAssociatedWithAllIntegrations() {
        checkUserPermissions();
        checkInstanceType();
        integrationCleanupService.removeAllEntriesAssociatedWithIntegrations();
        historicalActivityService.delete(ActivityFilter.createEmpty());
        logger.info("Persistent data for all integrations was deleted by \"{}\".", getUserName());
    }

    /**
     * Rejects only when a user context exists and its roles are not administrator; when no user
     * context is present the check passes. For example, a present non-admin user throws, a present
     * admin passes, and an absent context passes.
     */
    private void checkUserPermissions() {
        Optional<UserContext> userContext = userContextService.getUser();
        boolean isAdministrator = userContext.map(UserContext::getUserRoles).map(UserRoles::isAdministrator)
                .orElse(false);
        if (userContext.isPresent() && !isAdministrator) {
            throw new UnauthorizedUserException("User must have administrator privileges to delete integration data.");
        }
    }

    /**
     * The settings attribute must equal the testing instance type's labelled value exactly; any
     * other value, including an unset attribute, fails validation with the production message.
     */
    private void checkInstanceType() {
        boolean isTest = HubSettingsConstants.InstanceType.TESTING.toValueWithLabel()
                .equals(hubSettingsService.retrieveSettings().getAttribute(HubSettingsFields.INSTANCE_TYPE));
        WebServicePreconditions.validate(isTest, "Persistent data for production environment should not be deleted.");
    }

    /**
     * Falls back to a fixed label when no user name is available, so the log lines always have a
     * name.
     */
    private String getUserName() {
        return userContextService.getUserName().orElse("Unknown user");
    }

    /**
     * Matches names exactly with equals. If several scenarios share the name, the first in list
     * order is used; if none matches, NotFoundException is thrown with the name in its message.
     */
    private IntegrationScenario findIntegrationScenarioWithName(String integrationScenarioName) {
        return integrationScenarioService.list().stream()
                .filter(i -> integrationScenarioName.equals(i.getName()))
                .findFirst()
                .orElseThrow(
                        () -> new NotFoundException(
                                MessageFormat.format("No integration with name \"{0}\" could be found.",
                                        integrationScenarioName)));
    }
}
