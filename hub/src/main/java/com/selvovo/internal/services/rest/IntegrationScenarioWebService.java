/*
 * Serves the REST endpoints under the base path for listing, reading, creating, updating and
 * deleting integration scenarios, and for switching on or off every integration the scenarios
 * reference. Each handler validates its input, converts between REST models and domain objects
 * through the scenario converter, and stores the result through the scenario service. Create and
 * update first let the fields controller adjust the request and let the scenario controller supply
 * the integration ids that marshalling needs. An update then deletes every integration that no
 * stored scenario references any longer, so the set of integrations follows the scenarios.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Predicates.not;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateEquals;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNullOrEmpty;

import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioBuilder;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.route.RouteMover;
import com.selvovo.internal.services.rest.controllers.IntegrationFieldsController;
import com.selvovo.internal.services.rest.converters.IntegrationScenarioConverter;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestIntegrationScenario;
import com.selvovo.services.rest.model.RestMinimalIntegrationScenario;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(IntegrationScenarioWebService.BASE_PATH)
public class IntegrationScenarioWebService {
    static final String BASE_PATH = "/api/integration-scenarios";

    private final ConfigurationConsequenceService consequenceService;
    private final IntegrationScenarioService integrationScenarioService;
    private final IntegrationService integrationService;
    private final IntegrationScenarioConverter integrationScenarioConverter;
    private final IntegrationFieldsController integrationFieldsController;
    private final IntegrationScenarioController integrationScenarioController;
    private final ContainerIntegrationCollectionFilter containerIntegrationCollectionFilter;

    private final RouteMover routeMover;

    /**
     * The parameter named integrationService is the scenario service and engagementService is the
     * integration service, and each is assigned to the field of its own type.
     */
    @Inject
    IntegrationScenarioWebService(
            ConfigurationConsequenceService consequenceService,
            IntegrationScenarioService integrationService,
            IntegrationService engagementService,
            IntegrationScenarioConverter integrationScenarioConverter,
            IntegrationFieldsController integrationFieldsController,
            IntegrationScenarioController integrationScenarioController,
            ContainerIntegrationCollectionFilter containerIntegrationCollectionFilter,
            RouteMover routeMover) {
        this.consequenceService = consequenceService;
        this.integrationScenarioService = integrationService;
        this.integrationService = engagementService;
        this.integrationScenarioConverter = integrationScenarioConverter;
        this.integrationFieldsController = integrationFieldsController;
        this.integrationScenarioController = integrationScenarioController;
        this.containerIntegrationCollectionFilter = containerIntegrationCollectionFilter;
        this.routeMover = routeMover;
    }

    @GetMapping
    public List<RestMinimalIntegrationScenario> listIntegrationScenarios() {
        // Every stored scenario is returned in its minimal REST form, and the enable and disable
        // endpoints reuse this to report the state after their change.
        return integrationScenarioService.list().stream()
                .map(integrationScenarioConverter::toRestMinimalIntegrationScenario)
                .collect(Collectors.toList());
    }

    @GetMapping("/{integrationScenarioId}/integration-scenarios-for-container-integration")
    public List<RestIntegrationScenario> listIntegrationsForContainerScenario(
            @PathVariable String integrationScenarioId) {

        validateNotNullOrEmpty(integrationScenarioId, "Must provide an integrationScenarioId");

        // The container scenario is loaded once, and the predicate built from it is then applied
        // to every stored scenario to keep only those valid for it.
        IntegrationScenario containerScenario = integrationScenarioService.retrieve(integrationScenarioId);

        return integrationScenarioService.list().stream()
                .filter(containerIntegrationCollectionFilter
                        .isValidWorkItemIntegrationForContainerScenario(containerScenario))
                .map(integrationScenarioConverter::toRestIntegrationScenario)
                .collect(Collectors.toList());
    }

    @GetMapping("/{integrationScenarioId}")
    public RestIntegrationScenario retrieveIntegrationScenario(@PathVariable String integrationScenarioId) {
        validateNotNullOrEmpty(integrationScenarioId, "Must provide a integrationScenarioId.");
        IntegrationScenario integrationScenario = integrationScenarioService.retrieve(integrationScenarioId);
        return integrationScenarioConverter.toRestIntegrationScenario(integrationScenario);
    }

    @GetMapping("/{integrationScenarioId}/delete-consequences")
    public List<RestEditConsequence> listIntegrationScenarioDeleteConsequences(
            @PathVariable String integrationScenarioId) {
        validateNotNullOrEmpty(integrationScenarioId, "Must provide a integrationScenarioId.");
        IntegrationScenario integrationScenario = integrationScenarioService.retrieve(integrationScenarioId);
        // The delete consequences computed for the loaded scenario are handed to a new converter
        // on each request, which turns them into REST edit consequences.
        return new DuplicateRemovingConsequenceConverter()
                .toRestEditConsequences(consequenceService.getDeleteElementConsequences(integrationScenario));
    }

    @PostMapping
    public RestIntegrationScenario createIntegrationScenario(@RequestBody RestIntegrationScenario restIntegrationScenario) {
        // A new scenario must arrive without an id, so any supplied id fails this check before
        // anything is created.
        validateEquals(restIntegrationScenario.getId(), null, "IntegrationScenario Id must not be provided.");
        // Field synchronization is adjusted on the request before marshalling, so the converter
        // reads the adjusted request.
        integrationFieldsController.enableFieldSynchronizationConfiguration(restIntegrationScenario);
        IntegrationScenarioBuilder integrationScenarioBuilder = IntegrationScenario.builder();
        // The integration ids come from the scenario controller and are passed in with the
        // request, so the built scenario refers to those ids.
        integrationScenarioConverter.marshalToIntegrationScenario(restIntegrationScenario, integrationIds(restIntegrationScenario), integrationScenarioBuilder);
        IntegrationScenario serviceIntegrationScenario = integrationScenarioBuilder.create();
        integrationScenarioService.create(serviceIntegrationScenario);
        // The response is converted from the created domain object rather than echoing the
        // request.
        return integrationScenarioConverter.toRestIntegrationScenario(serviceIntegrationScenario);
    }

    @PostMapping("/{integrationScenarioId}")
    public RestIntegrationScenario updateIntegrationScenario(
            @PathVariable String integrationScenarioId,
            @RequestBody RestIntegrationScenario restIntegrationScenario) {
        // The body is checked for null before its id is read, so a missing body gets this message
        // and not a failure on getId.
        validateNotNull(restIntegrationScenario, "Must provide an integrationScenario.");
        validateNotNull(restIntegrationScenario.getId(), "IntegrationScenario Id must be provided.");
        // The path id and the body id must be equal, so a body cannot update a scenario other than
        // the one named in the URL.
        validateEquals(integrationScenarioId, restIntegrationScenario.getId(), "IntegrationScenario Id and path Id must match.");
        integrationFieldsController.enableFieldSynchronizationConfiguration(restIntegrationScenario);
        // The integrations are updated before the stored scenario is retrieved and marshalled.
        integrationScenarioController.updateIntegrations(restIntegrationScenario);
        // The builder starts as a copy of the stored scenario rather than an empty one, and the
        // request is then marshalled onto it.
        IntegrationScenarioBuilder integrationScenarioBuilder = integrationScenarioService.retrieve(integrationScenarioId).copy();
        integrationScenarioConverter.marshalToIntegrationScenario(restIntegrationScenario, integrationIds(restIntegrationScenario), integrationScenarioBuilder);
        final IntegrationScenario serviceIntegrationScenario = integrationScenarioBuilder.create();
        integrationScenarioService.update(serviceIntegrationScenario);
        // Cleanup runs only after the update is stored, because it reads the scenario list. If it
        // ran earlier, an integration just dropped from this scenario would survive and one just
        // added could be deleted.
        ensureNoIntegrationsNotUsedInAScenario();
        return integrationScenarioConverter.toRestIntegrationScenario(serviceIntegrationScenario);
    }

    @PostMapping("/update-enablement")
    public RestIntegrationScenario toggleIntegrationOnOff(
            @RequestBody RestIntegrationScenario restIntegrationScenario) {
        integrationScenarioController.updateEnablement(restIntegrationScenario);
        // The request body is returned as received, not reloaded after the enablement change.
        return restIntegrationScenario;
    }

    @PostMapping("/enable")
    public List<RestMinimalIntegrationScenario> enableIntegrationScenarios() {
        enableAllIntegrationScenarios(true);
        return listIntegrationScenarios();
    }

    @PostMapping("/disable")
    public List<RestMinimalIntegrationScenario> disableIntegrationScenarios() {
        enableAllIntegrationScenarios(false);
        return listIntegrationScenarios();
    }

    @DeleteMapping("/{integrationScenarioId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteIntegrationScenario(@PathVariable String integrationScenarioId) {
        validateNotNullOrEmpty(integrationScenarioId, "Must provide an integrationScenarioId.");
        // Unlike update, deletion does not run the cleanup of unreferenced integrations here.
        integrationScenarioService.delete(integrationScenarioId);
    }

    @GetMapping("/{integrationScenarioId}/valid-target-scenarios-for-route-moving")
    public List<RestIntegrationScenario> getValidTargetIntegrationScenariosForRouteMoving(
            @PathVariable String integrationScenarioId) {

        IntegrationScenario integrationScenario = integrationScenarioService.retrieve(integrationScenarioId);

        // The route mover decides which scenarios are eligible targets for the loaded scenario,
        // and each one is returned in full REST form.
        return routeMover
                .getIntegrationScenariosEligibleForMoving(integrationScenario)
                .stream()
                .map(integrationScenarioConverter::toRestIntegrationScenario)
                .collect(Collectors.toList());
    }

    /**
     * Ids are taken from every scenario, so an integration shared by two scenarios is seen twice.
     * Because the stream handles one element at a time, the second retrieve already sees the
     * updated state, and the filter skips it. Integrations already in the requested state are
     * never rewritten. Changed ones are rebuilt with the new flag and regenerated collection pairs
     * before update.
     */
    private void enableAllIntegrationScenarios(boolean enable) {
        retrieveIntegrationIdsUsedInIntegrationScenarios()
                .map(integrationService::retrieve)
                .filter(integration -> integration.isEnabled() != enable)
                .map(integration -> integration.copy().enabled(enable).generateCollectionPairs().create())
                .forEach(integrationService::update);
    }

    private List<String> integrationIds(RestIntegrationScenario restIntegrationScenario) {
        // The scenario controller returns the ids that the converter links to the scenario.
        return integrationScenarioController.ensureAllIntegrationsCreatedAndGetIds(restIntegrationScenario);
    }

    /**
     * Ensure that there are no integrations that are not used by a {@link IntegrationScenario}.
     * <p>
     * Called after an {@link IntegrationScenario} has been updated.
     */
    private void ensureNoIntegrationsNotUsedInAScenario() {
        // The referenced ids are collected into a list because a stream can be consumed only once
        // and the check below needs membership tests. For example, if the scenarios reference A
        // and B and the stored integrations are A, B and C, only C is deleted.
        final List<String> integrationIdsUsedInIntegrationScenarios = retrieveIntegrationIdsUsedInIntegrationScenarios()
                .collect(Collectors.toList());
        integrationService.list().stream().map(Integration::getId).filter(not(integrationIdsUsedInIntegrationScenarios::contains))
                .forEach(integrationService::delete);
    }

    private Stream<String> retrieveIntegrationIdsUsedInIntegrationScenarios() {
        // Each scenario's integration ids are flattened into one stream, and ids shared between
        // scenarios stay duplicated.
        return integrationScenarioService.list().stream().map(IntegrationScenario::getIntegrationIds).flatMap(Collection::stream);
    }
}
