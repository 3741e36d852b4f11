/*
 * Import contract for one artifact association within an integration. Validation reports an
 * overall association status and a status for each side, left and right. Creation takes an
 * overwrite flag and the import process builder, and can throw a conflict exception.
 */
package com.selvovo.hub.state.transfer.imports;

import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.exceptions.ArtifactAssociationImportConflictException;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;

public interface ArtifactAssociationImportService {

	ArtifactAssociationValidationResult createArtifactAssociation(Integration integration,
			StateImportArtifactAssociation artifactAssociation, boolean overwriteExisting,
			ArtifactStateImportProcessBuilder processBuilder) throws ArtifactAssociationImportConflictException;

	ArtifactAssociationValidationResult validateArtifactAssociation(Integration integration,
			StateImportArtifactAssociation artifactAssociation);
}
