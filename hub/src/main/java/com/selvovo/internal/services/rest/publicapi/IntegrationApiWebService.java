/*
 * Offers two cleanup endpoints under /api/v1/integrations that delete operational data, either for
 * one named integration or for all integrations. Both delegate entirely to
 * IntegrationCleanupController and answer 204 with no body on success. The production-instance
 * refusal and the not-found case listed in the documented responses are not checked in this class
 * itself.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.selvovo.internal.services.rest.controllers.IntegrationCleanupController;
import com.selvovo.services.rest.model.WebServicePreconditions;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/integrations")
public class IntegrationApiWebService {

    private final IntegrationCleanupController integrationCleanupController;

    @Inject
    IntegrationApiWebService(IntegrationCleanupController integrationCleanupController) {
        this.integrationCleanupController = integrationCleanupController;
    }

    @DeleteMapping("/delete-integration-data")
    @Operation(summary = "Deletes all data persisted within the operational database for the provided integration.")
    @ApiResponses({ @ApiResponse(responseCode = "204", description = "If the request was successful."),
        @ApiResponse(responseCode = "400", description = "If no integrationName is provided or if this is a production instance."),
        @ApiResponse(responseCode = "404", description = "If no integration matches the provided integrationName.") })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteIntegrationData(
            @Parameter(description = "The name of the integration") @RequestParam String integrationName) {
        // integrationName is a required request parameter. This check also rejects a null or empty
        // value before the controller is called, so blank names never reach the deletion.
        WebServicePreconditions.validateNotNullOrEmpty(integrationName, "must provide integrationName");
        integrationCleanupController.deleteDataAssociatedWithIntegration(integrationName);
    }

    @DeleteMapping(value = "/delete-all-integration-data")
    @Operation(summary = "Deletes all data persisted within the operational database all integrations.")
    @ApiResponses({ @ApiResponse(responseCode = "204", description = "If the request was successful."),
        @ApiResponse(responseCode = "400", description = "If this is a production instance.") })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteAllIntegrationData() {
        // Takes no input and does no check of its own before delegating. The documented 400
        // outcome is not produced in this method.
        integrationCleanupController.deleteDataAssociatedWithAllIntegrations();
    }
}
