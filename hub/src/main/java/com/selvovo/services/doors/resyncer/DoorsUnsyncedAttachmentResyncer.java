/*
 * Walks every stored artifact of one integration, page by page. For each DOORS artifact that
 * carries a synthetic attachment, it passes the artifact's association to
 * DoorsUnsyncedAttachmentUpdater for resyncing. The integration is looked up once by id and shared
 * by the paging iterable and the association lookups. Artifacts with no association, or whose
 * associated handle is unmigrated, are skipped. The two boolean flags, the exclusion list and the
 * size-matching flag go to the updater unchanged.
 */
package com.selvovo.services.doors.resyncer;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.storage.StorageServiceIterable;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DoorsUnsyncedAttachmentResyncer {

    private final ArtifactStorageService artifactStorageService;
    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final IntegrationService integrationService;
    private final DoorsUnsyncedAttachmentUpdater updater;

    /**
     * The artifact filter runs before any association lookup, so non-DOORS artifacts and artifacts
     * without a synthetic attachment cost no association query.
     */
    public void resync(String integrationId, boolean shouldLogMissing, boolean shouldSyncMissing,
            List<String> attachmentsToExclude, boolean shouldMatchBySize) {
        Integration integration = integrationService.retrieve(integrationId);

        // Each call builds a new iterable, which pages from artifact storage in pages of PAGE_SIZE
        // through fetchPage.
        for (StoredArtifact artifact : new StoredArtifactIterable(integration)) {
            if (isDoorsArtifactWithImageAttachment(artifact)) {
                resync(integration, artifact, shouldLogMissing, shouldSyncMissing, attachmentsToExclude,
                        shouldMatchBySize);
            }
        }
    }

    /**
     * Only a present association whose associated handle is migrated reaches the updater. The
     * association supplies both the artifact handle and the associated handle, and the stored
     * artifact is passed alongside them.
     */
    private void resync(Integration integration, StoredArtifact artifact, boolean shouldLogMissing,
            boolean shouldSyncMissing, List<String> attachmentsToExclude, boolean shouldMatchBySize) {
        Optional<ArtifactAssociation> optionalAssociation = artifactAssociationStorageService.retrieve(integration,
                artifact.getHandle());

        if (optionalAssociation.isPresent()) {
            ArtifactAssociation association = optionalAssociation.get();
            if (!association.isAssociatedHandleUnmigrated()) {
                updater.resync(integration, association.getArtifactHandle(), association.getAssociatedHandle(),
                        artifact, shouldLogMissing, shouldSyncMissing, attachmentsToExclude, shouldMatchBySize);
            }
        }
    }

    private boolean isDoorsArtifactWithImageAttachment(StoredArtifact artifact) {
        return isDoorsArtifact(artifact) && hasImageAttachment(artifact);
    }

    /**
     * DOORS artifacts are recognised only by the connector-kind string on the artifact's
     * repository handle.
     */
    private boolean isDoorsArtifact(StoredArtifact artifact) {
        return "com.selvovo.connector.ibm.doors"
                .equals(artifact.getHandle().getRepositoryHandle().getConnectorKind());
    }

    /**
     * True when the schema has ATTACHMENTS and at least one attachment has a SYNTHETIC field set
     * to true. The hasField checks run before each read, and a null SYNTHETIC value counts as
     * false.
     */
    private boolean hasImageAttachment(StoredArtifact artifact) {
        return artifact.getWrappedArtifact().getSchema().hasField(ArtifactFields.ATTACHMENTS)
                && artifact.getWrappedArtifact().<List<Attachment>> getAttributeChecked(ArtifactFields.ATTACHMENTS)
                        .stream().anyMatch(attachment -> attachment.getSchema().hasField(AttachmentFields.SYNTHETIC)
                                && Optional
                                        .ofNullable(attachment.<Boolean> getAttribute(AttachmentFields.SYNTHETIC))
                                        .orElse(false));
    }

    public DoorsUnsyncedAttachmentResyncer(ArtifactStorageService artifactStorageService,
            ArtifactAssociationStorageService artifactAssociationStorageService,
            IntegrationService integrationService, DoorsUnsyncedAttachmentUpdater updater) {
        this.artifactStorageService = artifactStorageService;
        this.artifactAssociationStorageService = artifactAssociationStorageService;
        this.integrationService = integrationService;
        this.updater = updater;
    }

    /**
     * An inner, non-static class so that fetchPage can reach the outer class's
     * artifactStorageService. Each instance is bound to a single integration.
     */
    private class StoredArtifactIterable extends StorageServiceIterable<StoredArtifact> {

        /**
         * Number of artifacts requested from storage per page.
         */
        private static final int PAGE_SIZE = 200;
        private final Integration integration;

        StoredArtifactIterable(Integration integration) {
            super(PAGE_SIZE);
            this.integration = checkNotNull(integration);
        }

        @Override
        protected Page<StoredArtifact> fetchPage(int offSet, int pageSize) {
            // The offset and page size are chosen by the StorageServiceIterable base class.
            return artifactStorageService.list(integration, offSet, pageSize);
        }
    }
}
