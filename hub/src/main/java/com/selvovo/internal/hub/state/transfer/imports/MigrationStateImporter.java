/*
 * Replays an exported migration-state stream one entry at a time. For each entry it resolves the
 * integration and computes the current handle for both the artifact state and its associated
 * state. When both handles resolve, it stores each state and then an association linking the two
 * handles. When either handle is missing, it records the integration, logs the whole entry as JSON
 * to a separate logger, marks the process failed and moves on to the next entry. After the stream
 * ends, it turns safe mode off and, if any entry failed, raises one application error whose
 * context covers every affected integration.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.MigrationArtifactStorageService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.SafeMode;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociationBuilder;
import com.selvovo.internal.hub.state.transfer.StateTransferGsonProvider;
import com.selvovo.internal.hub.state.transfer.models.ArtifactExportModel;
import com.selvovo.internal.hub.state.transfer.models.ArtifactStateExportModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationStateImporter extends MigrationStateTransferImportProcess {

    @Inject
    IntegrationService integrationService;

    @Inject
    DefaultArtifactAssociationImportService artifactAssociationImportService;

    @Inject
    MigrationArtifactStorageService migrationArtifactStorageService;

    @Inject
    SafeMode safeMode;

    @Inject
    StateTransferGsonProvider gsonProvider;

    @Inject
    ApplicationErrorService errorService;

    @Inject
    HubContextService contextService;

    @Inject
    CurrentArtifactHandleComputer currentArtifactHandleComputer;

    /**
     * Uses a named logger category, so failed entries can be routed to their own log output apart
     * from the class logger.
     */
    private final Logger migrationRollbackFailureLogger = LoggerFactory.getLogger("migration-rollback-failure-trace");
    /**
     * Gets one element per failed entry, so the same integration can appear several times. The
     * duplicate contexts are merged again in createAffectedIntegrationsContext.
     */
    private final List<Integration> affectedIntegrations = new ArrayList<>();

    public MigrationStateImporter(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    protected void processExportModel(ArtifactExportModel model) {
        // A missing integration id, artifact state or associated state throws
        // NullPointerException. That exception leaves consumeInput before inputConsumptionFinished
        // runs, instead of marking just this entry as failed.
        Integration integration = integrationService.retrieve(Preconditions.checkNotNull(model.getIntegrationId()));
        ArtifactStateExportModel stateModel = Preconditions.checkNotNull(model.getArtifactState());
        ArtifactStateExportModel associatedStateModel = Preconditions.checkNotNull(model.getAssociatedArtifactState());
        Optional<ArtifactHandle> artifactHandle = currentArtifactHandleComputer.getCurrentArtifactHandle(stateModel,
                integration);
        Optional<ArtifactHandle> associatedHandle = currentArtifactHandleComputer.getCurrentArtifactHandle(
                associatedStateModel, integration);
        // Both handles must resolve. If only one does, neither state nor the association is
        // stored, so no half-written pair is left behind.
        if (!artifactHandle.isPresent() || !associatedHandle.isPresent()) {
            affectedIntegrations.add(integration);
            // Serialises the whole entry with the state-transfer Gson, so the unmigrated data can
            // be inspected from the log.
            migrationRollbackFailureLogger.error(gsonProvider.get().toJson(model));
            setFailed();
        } else {
            storeArtifactState(integration, stateModel, artifactHandle.get());
            storeArtifactState(integration, associatedStateModel, associatedHandle.get());
            storeAssociation(integration, artifactHandle.get(), associatedHandle.get());
        }
    }

    @Override
    protected void inputConsumptionFinished() {
        // Runs whether or not entries failed, so services are released even when an error is
        // raised just below.
        safeMode.set(false);
        if (hasFailed()) {
            errorService.createApplicationError(createArtifactsNotStoredError());
        }
    }

    private ApplicationError createArtifactsNotStoredError() {
        return ApplicationError.builder(StateTransferErrorType.ARTIFACT_CAN_NOT_BE_UNMIGRATED).causeContext(
                createAffectedIntegrationsContext()).create();
    }

    /**
     * The reduce starts from an empty context. With no affected integrations it returns an empty
     * context; otherwise it unions each integration's context into it.
     */
    private HubContext createAffectedIntegrationsContext() {
        return affectedIntegrations.stream().map(contextService::create).reduce(HubContext.empty(),
                HubContext::union);
    }

    /**
     * Adds every handle to one association, in the order passed, each with an empty Optional as
     * its second argument.
     */
    private void storeAssociation(Integration integration, ArtifactHandle... handles) {
        StateImportArtifactAssociationBuilder builder = StateImportArtifactAssociation.builder();
        Arrays.stream(handles).forEach((h) -> {
            builder.artifact(h, Optional.empty());
        });
        artifactAssociationImportService.createArtifactAssociation(integration, builder.create());
    }

    private void storeArtifactState(Integration integration, ArtifactStateExportModel model,
            ArtifactHandle artifactHandle) {
        Artifact artifact = model.getArtifact();
        LogicalArtifact logicalArtifact = model.getLogicalArtifact();
        // Skips a state that lacks either the artifact or the logical artifact. The caller still
        // stores the association for its handle.
        if (artifact == null || logicalArtifact == null) {
            return;
        }
        migrationArtifactStorageService.store(integration, artifactHandle, artifact, logicalArtifact);
    }
}
