/*
 * Runs the two-step import of artifact associations. The upload step validates a stream and
 * returns a result tagged with an upload id. The import step later hands the stored upload to an
 * importer. Both steps give StateImporter a function that turns an InputStream into a
 * StateImportProcess from ArtifactAssociationProcessorFactory. Progress lookup and discard pass
 * straight through to StateImporter by id.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.state.transfer.imports.ArtifactStateImportProcessBuilder;
import com.selvovo.hub.state.transfer.imports.StateImportProcess;
import com.selvovo.hub.state.transfer.imports.StateImportProgress;
import com.selvovo.hub.state.transfer.imports.StateImportUploadResult;
import com.selvovo.hub.state.transfer.imports.StateImporter;
import com.selvovo.services.rest.model.RestArtifactAssociationUpload;

import java.io.InputStream;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationImportController {

    private final StateImporter stateImporter;

    private final ArtifactAssociationProcessorFactory processorFactory;

    private final ScheduledProcessService scheduledProcessService;

    private final HubContextService contextService;

    @Inject
    ArtifactAssociationImportController(StateImporter stateImporter,
            ArtifactAssociationProcessorFactory processorFactory,
            ScheduledProcessService scheduledProcessService, HubContextService contextService) {
        this.stateImporter = checkNotNull(stateImporter);
        this.processorFactory = checkNotNull(processorFactory);
        this.contextService = checkNotNull(contextService);
        // This is used only by the completion callback in importAssociations, and only when
        // retrieveMissingState is true.
        this.scheduledProcessService = scheduledProcessService;
    }

    public RestArtifactAssociationUpload uploadAssociations(InputStream associationsStream, Integration integration) {
        checkNotNull(associationsStream);
        checkNotNull(integration);

        // StateImporter calls this function with the stream it reads, so each validator is created
        // for that stream and bound to the integration captured here.
        Function<InputStream, StateImportProcess<RestArtifactAssociationUpload>> uploader =
            inputStream -> processorFactory.createValidator(inputStream, integration);
        StateImportUploadResult<RestArtifactAssociationUpload> result =
            stateImporter.uploadStateFile(associationsStream, uploader);

        // The id that StateImporter assigned to the upload is set on the validator's result, and
        // setId returns that same result. The client needs this id for the later import or discard
        // call.
        return result.getUploadResult().setId(result.getUploadId());
    }

    public StateImportProgress importAssociations(String uploadId, Integration integration,
            boolean retrieveMissingState, String importIdentifyingName) {
        checkNotNull(integration);
        checkNotNull(uploadId);

        // A single builder is shared by the importer, which records its counts on it, and by the
        // completion callback, which creates the scheduled process from it. The callback therefore
        // works with the counts from this import.
        ArtifactStateImportProcessBuilder stateImportProcessBuilder =
            createStateImportProcessBuilder(integration, importIdentifyingName);

        Function<InputStream, StateImportProcess<?>> importProcessProvider =
            inputStream -> processorFactory.createImporter(inputStream, integration, retrieveMissingState,
                    stateImportProcessBuilder, () -> {
                        // This runs as the importer's onComplete, after the import finishes or
                        // throws. A follow-up scheduled process is created only when missing state
                        // was requested.
                        if (retrieveMissingState) {
                            scheduledProcessService.create(stateImportProcessBuilder.create());
                        }
                    });

        return stateImporter.importState(uploadId, importProcessProvider);
    }

    /**
     * Each import call gets a new builder, so recorded counts never carry over between imports.
     */
    ArtifactStateImportProcessBuilder createStateImportProcessBuilder(Integration integration,
            String importIdentifyingName) {
        ArtifactStateImportProcessBuilder stateImportProcessBuilder = ArtifactStateImportProcessBuilder.builder(
                contextService, importIdentifyingName, integration);
        return stateImportProcessBuilder;
    }

    public StateImportProgress getProgress(String importId) {
        return stateImporter.getProgress(checkNotNull(importId));
    }

    public void discardImport(String uploadId) {
        stateImporter.discardImport(uploadId);
    }
}
