/*
 * REST controller for behaviour-override enablement at BASE_PATH. GET passes the override id to
 * the provider and returns the applicable and enabled scenarios. POST hands the posted enablement
 * to the applier and answers 204 with no body. The controller holds no state beyond these two
 * collaborators.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.services.rest.model.RestIntegrationBehaviourOverrideEnablement;
import com.selvovo.services.rest.model.WebServicePreconditions;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(IntegrationBehaviourOverrideWebService.BASE_PATH)
public class IntegrationBehaviourOverrideWebService {

    static final String BASE_PATH = "/api/integration-behaviour-override";

    private final IntegrationBehaviourOverrideEnablementProvider provider;
    private final IntegrationBehaviourOverrideEnablementApplier applier;

    @Inject
    IntegrationBehaviourOverrideWebService(IntegrationBehaviourOverrideEnablementProvider provider,
            IntegrationBehaviourOverrideEnablementApplier applier) {
        this.provider = provider;
        this.applier = applier;
    }

    @GetMapping
    public RestIntegrationBehaviourOverrideEnablement getEnablement(
            @RequestParam(required = false) String overrideId) {
        // Because the parameter is declared not required, Spring passes null when it is absent, so
        // this check is the step that rejects a request with no overrideId, using the given
        // message.
        WebServicePreconditions.validateNotNull(overrideId, "must provide overrideId");

        return provider.getEnablement(overrideId);
    }

    @PostMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void applyEnablement(@RequestBody RestIntegrationBehaviourOverrideEnablement enablement) {
        // The body goes to the applier unchanged; nothing here validates it.
        applier.applyEnablement(enablement);
    }
}
