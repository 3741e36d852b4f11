package com.selvovo.internal.services.rest;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * A processor that only validates artifact associations against the integration, without creating
 * any of them.
 */
class ArtifactAssociationValidator extends AbstractArtifactAssociationProcessor {

    /**
     * Field injection: instances are built with new and autowired afterwards by the factory.
     */
    @Inject
    private HubExecutor executor;

    ArtifactAssociationValidator(InputStream associationsInputStream, Integration integration) {
        super(associationsInputStream, integration);
    }

    @Override
    protected ArtifactAssociationValidationResult processAssociation(
            StateImportArtifactAssociation artifactAssociation) {
        return importService.validateArtifactAssociation(integration, artifactAssociation);
    }

    /**
     * Exceptions are caught inside the task, so a failed validation is only reported back and
     * creates no application error.
     */
    @Override
    protected Optional<Exception> executeSafely(Runnable task, HubContext context) {
        // The AtomicReference carries the exception out of the lambda, which may only capture
        // effectively final locals.
        AtomicReference<Exception> exception = new AtomicReference<>();
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // Only Exception is caught; Errors still leave the task.
                exception.set(e);
            }
        }, context);
        // Read once execute returns, so a failure is reported only if the task has run by then.
        return Optional.ofNullable(exception.get());
    }
}
