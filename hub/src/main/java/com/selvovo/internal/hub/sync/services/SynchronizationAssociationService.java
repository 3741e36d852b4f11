/*
 * Stores associations between source and target artifacts of an integration and recovers when
 * storage reports a duplicate. Both public store methods wrap their storage call in a Runnable for
 * the private method. On DuplicateEntityException, that method locks the target handle for the
 * event, finds the handle currently associated with the target and locks it. It then deletes that
 * association and its stored artifact and runs the same storage call again. Lookups reject
 * associations whose associated handle is unmigrated, and pair updates go directly to the pair
 * storage service.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationPairStorageService;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ArtifactLockService;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class SynchronizationAssociationService {
	private final Logger logger = LoggerFactory.getLogger(SynchronizationAssociationService.class);
	private final ArtifactAssociationStorageService artifactAssociationStorageService;
	private final ArtifactLockService artifactLockService;
	private final ArtifactStorageService artifactStorageService;
	private final ArtifactAssociationPairStorageService artifactAssociationPairStorageService;

	@Inject
	SynchronizationAssociationService(ArtifactAssociationStorageService artifactAssociationStorageService,
			ArtifactLockService artifactLockService, ArtifactStorageService artifactStorageService,
			ArtifactAssociationPairStorageService artifactAssociationPairStorageService) {
		this.artifactAssociationStorageService = artifactAssociationStorageService;
		this.artifactLockService = artifactLockService;
		this.artifactStorageService = artifactStorageService;
		this.artifactAssociationPairStorageService = artifactAssociationPairStorageService;
	}

	public void storeAssociation(Integration integration, ArtifactEvent event, Artifact sourceArtifact,
			Artifact targetArtifact) {

		// The target handle used for locking and lookup on a duplicate is derived from the target
		// artifact.
		storeAssociation(integration, event, targetArtifact.toHandle(), () -> artifactAssociationStorageService
				.createWithArtifacts(integration, sourceArtifact, targetArtifact));
	}

	public void storeAssociation(Integration integration, ArtifactEvent event, ArtifactHandle sourceHandle,
			ArtifactHandle targetHandle) {

		storeAssociation(integration, event, targetHandle,
				() -> artifactAssociationStorageService.create(integration, sourceHandle, targetHandle));
	}

	private void storeAssociation(Integration integration, ArtifactEvent event, ArtifactHandle targetHandle,
			Runnable storeAssociation) {
		// The storage call runs at most twice: once here and once after the outdated association
		// is removed; a duplicate on the second run is not caught and propagates.
		try {
			storeAssociation.run();
		} catch (DuplicateEntityException e) {
			// The target is locked before its association is looked up, and the outdated handle is
			// locked only once it is known.
			artifactLockService.lock(event, targetHandle);

			// This lookup can itself throw TargetArtifactRemovedException, which then leaves the
			// method without any replacement.
			Optional<ArtifactHandle> outdatedAssociatedHandle = retrieveAssociation(integration, targetHandle);

			// A duplicate with no retrievable association fails with IllegalStateException; the
			// message is formatted even when the check passes.
			Preconditions.checkState(outdatedAssociatedHandle.isPresent(),
					MessageFormat.format(
							"Duplicate entity found but unable to retrieve {0} {1} from association store.",
							integration, targetHandle));

			artifactLockService.lock(event, outdatedAssociatedHandle.get());

			replaceOutdatedAssociation(integration, targetHandle, outdatedAssociatedHandle.get(),
					storeAssociation);
		}
	}

	public Optional<ArtifactHandle> retrieveAssociation(Integration integration, ArtifactHandle handle) {
		Optional<ArtifactAssociation> associatedArtifact =
				artifactAssociationStorageService.retrieve(integration, handle);

		// An association whose associated handle is unmigrated is reported as removed, naming the
		// association's own artifact handle and wrapping an ArtifactNotFoundException; a missing
		// association gives an empty Optional.
		if (associatedArtifact.isPresent() && associatedArtifact.get().isAssociatedHandleUnmigrated()) {
			throw new TargetArtifactRemovedException(
					associatedArtifact.get().getArtifactHandle().getDisplayString(),
					new ArtifactNotFoundException("The associated artifact has been deleted."));
		} else {
			return associatedArtifact.map(ArtifactAssociation::getAssociatedHandle);
		}
	}
	
	public void updateAssociation(Integration integration, ArtifactHandle handle1, ArtifactHandle handle2) {
		artifactAssociationPairStorageService.update(integration, handle1, handle2);
	}

	private void replaceOutdatedAssociation(Integration integration, ArtifactHandle targetHandle,
			ArtifactHandle outdatedAssociatedSourceHandle, Runnable storeAssociation) {
		logger.info(MessageFormat.format(
				"Artifact {0} was previously associated with the newly created artifact {1}. Removing association to {0} as it is no longer valid",
				outdatedAssociatedSourceHandle, targetHandle));
		// The association is deleted before the stored artifact for the outdated handle, and the
		// original storage call is rerun only after both deletions.
		artifactAssociationStorageService.delete(integration, outdatedAssociatedSourceHandle);
		artifactStorageService.delete(integration, outdatedAssociatedSourceHandle);
		storeAssociation.run();
	}
}
