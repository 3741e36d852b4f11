/*
 * Validates each model of a migration state import stream, throwing a validation exception unless
 * both its artifact state and associated artifact state carry a handle and its integrationId names
 * an existing integration. The association check runs first, so a model failing both checks
 * reports only the association message.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.internal.hub.state.transfer.models.ArtifactExportModel;
import com.selvovo.internal.hub.state.transfer.models.ArtifactStateExportModel;

import java.io.InputStream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class MigrationStateImportValidator extends MigrationStateTransferImportProcess {

    /**
     * Field-injected, so it stays null until injection has run; the integration check depends on
     * it.
     */
    @Inject
    IntegrationService integrationService;

    public MigrationStateImportValidator(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    protected void processExportModel(ArtifactExportModel model) {
        validateAssociationIsPresent(model);
        validateInterationExists(model);
    }

    private void validateAssociationIsPresent(ArtifactExportModel model) {
        boolean hasHandle = stateIsNotNullAndHasHandle(model.getArtifactState());
        boolean hasAssociatedHandle = stateIsNotNullAndHasHandle(model.getAssociatedArtifactState());
        if (hasHandle && hasAssociatedHandle) {
            return;
        }
        throw ValidationStatus.builder().add("All values in the import must have an association").toException();
    }

    private boolean stateIsNotNullAndHasHandle(@Nullable ArtifactStateExportModel state) {
        return state != null && state.getArtifactHandle() != null;
    }

    private void validateInterationExists(ArtifactExportModel model) {
        String integrationId = model.getIntegrationId();
        if (integrationId == null) {
            throw ValidationStatus.builder().add("All values must have integrationId").toException();
        }

        // All integrations are listed again for every model, and the id must match one exactly by
        // string equality.
        boolean integrationExists = integrationService.list().stream().map(Integration::getId).anyMatch(
                integrationId::equals);
        if (!integrationExists) {
            throw ValidationStatus.builder().add("Integration with id {0} does not exist", integrationId).toException();
        }
    }
}
