/*
 * Runs the import step for a stored association upload as a processor over the association stream.
 * The aggregated result comes from super.call(). Each association is created through the import
 * service. The resulting counts are recorded on the shared state import process builder, and the
 * completion callback always runs afterward. Work passed to executeSafely runs on the HubExecutor,
 * and any Throwable that is not an Exception is rethrown rather than returned.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult;
import com.selvovo.hub.state.transfer.imports.ArtifactStateImportProcessBuilder;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;
import com.selvovo.services.rest.model.RestArtifactAssociationUpload;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A processor that imports artifact associations by creating each association through the import service.
 */
class ArtifactAssociationImporter extends AbstractArtifactAssociationProcessor {

    private final Runnable onComplete;
    private final Logger logger;
    private final boolean retrieveMissingState;
    private final ArtifactStateImportProcessBuilder retrieveStateProcess;
    /**
     * This is field-injected, not passed to the constructor, so it stays null until the factory
     * autowires the new instance. executeSafely must not run before that happens.
     */
    @Inject
    private HubExecutor executor;

    ArtifactAssociationImporter(InputStream associationsInputStream, Integration integration,
            boolean retrieveMissingState, ArtifactStateImportProcessBuilder retrieveStateProcess, Runnable onComplete) {
        // Uses the class logger; the other constructor lets a caller supply its own logger.
        this(associationsInputStream, integration, retrieveMissingState, retrieveStateProcess, onComplete,
                LoggerFactory.getLogger(ArtifactAssociationImporter.class));
    }

    ArtifactAssociationImporter(InputStream associationsInputStream, Integration integration,
            boolean retrieveMissingState, ArtifactStateImportProcessBuilder retrieveStateProcess, Runnable onComplete,
            Logger logger) {
        super(associationsInputStream, integration);
        this.onComplete = checkNotNull(onComplete);
        this.logger = checkNotNull(logger);
        this.retrieveMissingState = retrieveMissingState;
        this.retrieveStateProcess = checkNotNull(retrieveStateProcess);
    }

    @Override
    public RestArtifactAssociationUpload call() {
        try {
            logger.info(
                    MessageFormat.format("Artifact association import started for scenario {0}", integration.getId()));
            // The counts are recorded on the builder here, before the finally block runs the
            // callback, because the callback creates its scheduled process from that same builder.
            RestArtifactAssociationUpload call = super.call();
            retrieveStateProcess.numberOfAssociationsImported(call.getArtifactAssociations());
            retrieveStateProcess.numberOfEventsCreated(call.getArtifactsMissingState());
            return call;
        } finally {
            // Placing this in finally makes the callback run even when super.call() throws. In
            // that case the counts above are never recorded.
            onComplete.run();
            logger.info(MessageFormat.format("Artifact association import completed for scenario {0}",
                    integration.getId()));
        }
    }

    @Override
    protected ArtifactAssociationValidationResult processAssociation(StateImportArtifactAssociation artifactAssociation) {
        // retrieveMissingState and the shared builder are passed unchanged to the import service
        // with each association.
        return importService.createArtifactAssociation(integration, artifactAssociation, retrieveMissingState,
                retrieveStateProcess);
    }

    @Override
    protected Optional<Exception> executeSafely(Runnable runnable, HubContext context) {
        // An absent error, or an error whose exception is null, gives empty. An Exception is
        // returned for the caller to handle. Any other Throwable, such as an Error, is propagated
        // through CheckedExecutor.
        return executor.execute(runnable, context).flatMap(error -> {
            Throwable throwable = error.getException();
            if (throwable == null) {
                return Optional.empty();
            } else if (throwable instanceof Exception) {
                return Optional.of((Exception) throwable);
            } else {
                throw CheckedExecutor.propagate(throwable);
            }
        });
    }

}
