/*
 * Streams every stored association pair of one integration to an ArtifactAssociationWriter, timed
 * under a metric. The returned consumer takes the association lock and asks the processing blocker
 * to hold back that integration's events. It then walks the pairs page by page, and for each pair
 * an inner controller first writes the repositories seen so far, then the pair as a two-sided
 * export model. The lock and the block are released in a finally block, and IOExceptions from the
 * writer become a validation exception.
 */
package com.selvovo.services.association;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.association.ArtifactAssociationPairState;
import com.selvovo.hub.association.ArtifactAssociationPairStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.state.transfer.ArtifactAssociationLock;
import com.selvovo.hub.state.transfer.export.ArtifactAssociationExportModel;
import com.selvovo.hub.state.transfer.export.AssociatedArtifactExportModel;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.springframework.stereotype.Component;

/**
 * Entry point for Artifact Association Export process. Wraps the necessary elements under a metrics timer context.
 */
@Component
public class ArtifactAssociationExporter {

    /**
     * Timer name for an export's whole duration, which includes waiting on the lock and on the
     * blocker as well as writing.
     */
    static final MetricsName EXPORT_METRIC_NAME = MetricsName.name("exportAssociationsDuration");

    /**
     * Shared with the service gate: while an integration is marked here, the gate refuses contexts
     * that reference it.
     */
    private final ArtifactAssociationExporterProcessingBlocker processingBlocker;
    private final ArtifactAssociationLock artifactAssociationLock;
    private final ArtifactAssociationPairStorageService artifactAssociationPairStorageService;
    private final ArtifactRepositoryRegistry repositoryRegistry;
    private final ArtifactStorageService artifactStorageService;
    private final MetricsService metricsService;

    public ArtifactAssociationExporter(ArtifactAssociationExporterProcessingBlocker processingBlocker,
            ArtifactAssociationLock artifactAssociationLock,
            ArtifactAssociationPairStorageService artifactAssociationPairStorageService,
            ArtifactRepositoryRegistry repositoryRegistry, ArtifactStorageService artifactStorageService,
            MetricsService metricsService) {
        this.processingBlocker = processingBlocker;
        this.artifactAssociationLock = artifactAssociationLock;
        this.artifactAssociationPairStorageService = artifactAssociationPairStorageService;
        this.repositoryRegistry = repositoryRegistry;
        this.artifactStorageService = artifactStorageService;
        this.metricsService = metricsService;
    }

    /**
     * Nothing runs until the returned consumer is accepted; each acceptance performs a fresh
     * export with its own controller and repository caches.
     */
    public Consumer<ArtifactAssociationWriter> exportToWriter(Integration integration) {
        return writer -> {

            try (Timer.TimerContext timerContext = metricsService.timer(EXPORT_METRIC_NAME).time()) {

                ArtifactAssociationWriterController controller = new ArtifactAssociationWriterController(writer);

                try {
                    // The block waits, with retries, until no entries of this integration are
                    // being processed; if that fails, its ValidationException is not caught here,
                    // but the finally below still runs.
                    artifactAssociationLock.lock();
                    processingBlocker.waitAndBlockIntegrationFromProcessing(integration.getId());

                    for (ArtifactAssociationPairState artifactAssociation : new ArtifactAssociationIterable(
                            integration.getId())) {
                        ArtifactHandle artifactHandle = artifactAssociation.getArtifactHandle();
                        ArtifactHandle associatedHandle = artifactAssociation.getAssociatedHandle();

                        controller.writeRepositories(artifactHandle.getRepositoryHandle(),
                                associatedHandle.getRepositoryHandle());
                        controller.writeAssociation(integration, artifactHandle, artifactAssociation.getArtifact(),
                                artifactAssociation.getLogicalArtifact(), associatedHandle,
                                artifactAssociation.getAssociatedArtifact(),
                                artifactAssociation.getLogicalAssociatedArtifact());
                    }

                    // Must come after the loop, because it writes empty sections when no pair was
                    // seen and then lets the writer wrap up.
                    controller.finish();

                } catch (IOException e) {
                    // Writer failures are wrapped with a message so callers get a validation error
                    // instead of a checked IOException.
                    throw ValidationStatus.builder().add("Unable to generate the artifact associations export file.", e)
                            .toException();
                } finally {
                    // Runs on success and failure alike, so the integration's events are not left
                    // held back after an export.
                    artifactAssociationLock.unlock();
                    processingBlocker.unblockIntegrationFromProcessing(integration.getId());
                }
            }
        };
    }

    /**
     * Per-export helper that keeps the repositories resolved so far, keyed by repository id,
     * separately for the artifact side and the associated side.
     */
    private class ArtifactAssociationWriterController {

        private final Map<String, ArtifactRepository> artifactRepositories;
        private final Map<String, ArtifactRepository> associatedArtifactRepositories;
        private final ArtifactAssociationWriter writer;

        ArtifactAssociationWriterController(ArtifactAssociationWriter writer) {
            this.artifactRepositories = new HashMap<>();
            this.associatedArtifactRepositories = new HashMap<>();
            this.writer = writer;
        }

        ArtifactAssociationWriterController writeRepositories(ArtifactRepositoryHandle artifactRepositoryHandle,
                ArtifactRepositoryHandle associatedArtifactRepositoryHandle) throws IOException {

            // computeIfAbsent queries the registry only the first time an id shows up; later pairs
            // on the same repository reuse the cached instance.
            artifactRepositories.computeIfAbsent(artifactRepositoryHandle.getId(),
                    f -> getArtifactRepository(artifactRepositoryHandle));

            associatedArtifactRepositories.computeIfAbsent(associatedArtifactRepositoryHandle.getId(),
                    f -> getArtifactRepository(associatedArtifactRepositoryHandle));

            // The list is cumulative, with the artifact side first: pairs A→B then A→C write [A,
            // B] and then A followed by B and C in map order, and an id found on both sides is
            // listed once per side.
            List<ArtifactRepository> repositories = ImmutableList.<ArtifactRepository> builder()
                    .addAll(artifactRepositories.values())
                    .addAll(associatedArtifactRepositories.values()).build();

            writer.writeTo(repositories);

            return this;
        }

        ArtifactAssociationWriterController writeAssociation(Integration integration,
                ArtifactHandle artifactHandle,
                Optional<String> artifact, Optional<String> logicalArtifact,
                ArtifactHandle associatedArtifactHandle,
                Optional<String> associatedArtifact, Optional<String> associatedLogicalArtifact) throws IOException {

            // Always two entries: index 0 is the pair's own artifact and index 1 the associated
            // one, each with its own process flags looked up for this integration.
            ImmutableList<AssociatedArtifactExportModel> restAssociatedArtifacts = ImmutableList
                    .of(createAssociatedArtifact(integration, artifactHandle, artifact, logicalArtifact),
                            createAssociatedArtifact(integration, associatedArtifactHandle, associatedArtifact,
                                    associatedLogicalArtifact));

            writer.writeTo(new ArtifactAssociationExportModel(restAssociatedArtifacts));

            return this;
        }

        void finish() throws IOException {
            // Every pair adds an entry to this map, so an empty map means the iteration produced
            // no pairs; an empty repository list and an empty model still reach the writer before
            // finish.
            if (artifactRepositories.isEmpty()) {
                writer.writeTo(ImmutableList.of());
                writer.writeTo(new ArtifactAssociationExportModel(ImmutableList.of()));
            }

            writer.finish();
        }

        private ArtifactRepository getArtifactRepository(ArtifactRepositoryHandle artifactRepositoryHandle) {
            return repositoryRegistry.retrieve(artifactRepositoryHandle);
        }

        private AssociatedArtifactExportModel createAssociatedArtifact(Integration integration, ArtifactHandle handle,
                Optional<String> artifact, Optional<String> logicalArtifact) {

            Optional<EnumSet<ProcessFlag>> processFlags = getProcessFlags(integration, handle);

            return new AssociatedArtifactExportModel(handle, artifact, logicalArtifact, processFlags);
        }

        /**
         * An empty flag set becomes Optional.empty, so export models carry either no flags or a
         * non-empty set.
         */
        private Optional<EnumSet<ProcessFlag>> getProcessFlags(Integration integration, ArtifactHandle handle) {
            EnumSet<ProcessFlag> flags = artifactStorageService.retrieveProcessFlags(integration, handle);
            if (flags.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(flags);
        }

    }

    /**
     * Reads one integration's pairs in chunks instead of all at once; fetchPage forwards the
     * requested offset and size, together with the integration id, to the pair storage.
     */
    private class ArtifactAssociationIterable extends StorageServiceIterable<ArtifactAssociationPairState> {

        /**
         * 10 * 1000 = 10,000 pair states requested per page.
         */
        private static final int PAGE_SIZE = 10 * 1000;

        private final String integrationId;

        ArtifactAssociationIterable(String integrationId) {
            super(PAGE_SIZE);
            this.integrationId = integrationId;
        }

        @Override
        protected Page<ArtifactAssociationPairState> fetchPage(int offset, int pageSize) {
            return artifactAssociationPairStorageService.listPairState(offset, pageSize, integrationId);
        }
    }

}
