package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.StateImportProgress;
import com.selvovo.services.rest.model.RestArtifactAssociationImportOptions;
import com.selvovo.services.rest.model.RestArtifactAssociationUpload;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoint for importing back artifact associations
 */
@RestController
@RequestMapping(ArtifactAssociationImportWebService.BASE_PATH)
public class ArtifactAssociationImportWebService {

    public static final String BASE_PATH = "/api/artifact-associations";

    private final IntegrationScenarioController integrationScenarioController;

    private final ArtifactAssociationImportController importController;

    @Inject
    public ArtifactAssociationImportWebService(IntegrationScenarioController integrationScenarioController,
            ArtifactAssociationImportController importController) {
        this.integrationScenarioController = checkNotNull(integrationScenarioController);
        this.importController = checkNotNull(importController);
    }

    /**
     * Uploads artifact associations to later import
     * 
     * @param integrationScenarioId id of integration scenario to upload for
     * @param request associations
     * @return result of the upload
     * @throws IOException if reading the request body fails
     */
    @PostMapping(path = "/{integrationScenarioId}/upload", consumes = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public RestArtifactAssociationUpload uploadArtifactAssociations(@PathVariable String integrationScenarioId,
            HttpServletRequest request) throws IOException {

        // Resolving the integration first makes an invalid scenario id fail before the request
        // body is read.
        Integration integration = integrationScenarioController.determineIntegration(integrationScenarioId);

        // The request stream is closed once upload finishes, whether it succeeds or throws.
        try (InputStream associationsStream = request.getInputStream()) {
            return importController.uploadAssociations(associationsStream, integration);
        }
    }

    /**
     * Imports uploaded artifact associations for the specified integration scenario
     * 
     * @param integrationScenarioId id of the integration scenario to import for
     * @param uploadId id of the uploaded association set to import
     * @param options import options
     * @return import progress object
     */
    @PostMapping("/{integrationScenarioId}/import/{uploadId}")
    public StateImportProgress importUploadedArtifactAssociations(@PathVariable String integrationScenarioId,
            @PathVariable String uploadId, @RequestBody RestArtifactAssociationImportOptions options) {

        // Options must be checked before their filename is read, or a missing body would raise a
        // null dereference instead of a validation error.
        WebServicePreconditions.validateNotNull(options, "Import options is required");
        WebServicePreconditions.validateNotNull(uploadId, "Upload Id is required.");
        // The filename is passed as the identifying name of the scheduled state-retrieval process,
        // so it must be non-empty.
        WebServicePreconditions.validateNotNullOrEmpty(options.getFilename(), "File name must be provided");

        // The integration is resolved only after the cheap argument checks pass.
        Integration integration = integrationScenarioController.determineIntegration(integrationScenarioId);
        return importController.importAssociations(uploadId, integration, options.shouldRetrieveMissingState(),
                options.getFilename());
    }

    /**
     * Retrieves import progress by import ID
     * 
     * @param importId id of import to get progress for
     * @return import progress object
     */
    @GetMapping("/imports/{importId}/progress")
    public StateImportProgress getProgress(@PathVariable String importId) {
        // Returns progress for an import id produced by the import endpoint, not for an upload id.
        WebServicePreconditions.validateNotNull(importId, "Import Id is required");
        return importController.getProgress(importId);
    }

    /**
     * Deletes the specified uploaded file
     * 
     * @param uploadId - uploadId to delete.
     */
    @DeleteMapping("/uploads/{uploadId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void deleteUpload(@PathVariable String uploadId) {
        // Discards the stored upload; answers 204 with no body.
        WebServicePreconditions.validateNotNull(uploadId, "Upload Id is is required");
        importController.discardImport(uploadId);
    }
}
