/*
 * Serves a GET endpoint that streams one integration scenario's artifact associations as a zip
 * download. The scenario id is turned into an Integration before any output is produced. A
 * StreamingResponseBody is then handed to FileResponseCreator. When that body runs, it wraps the
 * response output in an ArtifactAssociationJsonWriter and passes the writer to the consumer that
 * the exporter returns for the integration.
 */
package com.selvovo.internal.services.rest;

import com.google.gson.Gson;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.services.rest.converters.ArtifactAssociationExportConverter;
import com.selvovo.services.association.ArtifactAssociationExporter;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * REST endpoint for retrieving artifact associations ready for export
 */
@RestController
@RequestMapping(ArtifactAssociationExportWebService.BASE_PATH)
public class ArtifactAssociationExportWebService {

    /**
     * The resource filter exclusion configuration also uses this constant and EXPORT_PATH, so
     * changing either one changes which GET request the ETAG exclusion matches.
     */
    public static final String BASE_PATH = "/api/artifact-associations";
    public static final String EXPORT_PATH = "/export";

    private final ArtifactAssociationExporter exporter;
    private final IntegrationScenarioController integrationScenarioController;
    private final Gson gson;
    private final ArtifactAssociationExportConverter converter;

    @Inject
    public ArtifactAssociationExportWebService(ArtifactAssociationExporter exporter,
            IntegrationScenarioController integrationScenarioController, Gson gson,
            ArtifactAssociationExportConverter converter) {
        this.exporter = exporter;
        this.integrationScenarioController = integrationScenarioController;
        this.gson = gson;
        this.converter = converter;
    }

    @GetMapping(path = EXPORT_PATH, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void exportArtifactAssociations(@RequestParam String integrationScenarioId,
            HttpServletResponse response) {
        // The scenario is resolved here in the request method, not inside the stream lambda, so
        // the lambda only captures the resolved Integration.
        Integration integration = integrationScenarioController.determineIntegration(integrationScenarioId);
        StreamingResponseBody stream = output -> {
            // try-with-resources closes the JSON writer and the zip stream even if the export
            // throws, and the writer's close swallows IO errors from either stream.
            try (ArtifactAssociationJsonWriter writer = ArtifactAssociationJsonWriter.create(output, gson, converter)) {
                exporter.exportToWriter(integration).accept(writer);
            }
        };
        FileResponseCreator.writeResponseForZipFile("artifact_associations", response, stream);
    }
}
