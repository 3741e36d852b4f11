/*
 * Streams a JSON export of associated artifact pairs that have migration changes. It reads the
 * changed-artifact entries in pages, and for each entry that has an association it writes one
 * export model holding the state of the handle and of its associated handle. The output is an
 * array inside a top-level object. A tracker shared across the loop skips an entry whose handle
 * was already written, for the same integration, as either side of an earlier pair. Each state
 * records the handle from the migration handle store when one exists, plus the stored artifact and
 * logical artifact.
 */
package com.selvovo.internal.hub.state.transfer.export;

import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.migration.MigrationArtifactHandlesStorageService;
import com.selvovo.hub.migration.MigrationChangedArtifactsStorageService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.internal.hub.state.transfer.StateTransferGsonProvider;
import com.selvovo.internal.hub.state.transfer.models.ArtifactExportModel;
import com.selvovo.internal.hub.state.transfer.models.ArtifactStateExportModel;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MigrationStateTransferExportFileContentGenerator {
	/**
	 * Gives the output the shape {"values": [model, model, ...]}.
	 */
	public static final String ARRAY_NAME = "values";

	private final MigrationChangedArtifactsStorageService migrationChangedArtifactsStorageService;
	private final ArtifactAssociationStorageService artifactAssociationStorageService;
	private final ArtifactStorageService artifactStorageService;
	private final MigrationArtifactHandlesStorageService migrationArtifactHandlesStorageService;
	private final IntegrationService integrationService;

	/**
	 * The supplier is memoized, so the provider is asked only on first use, and the JsonWriter and
	 * every toJson call share the same Gson.
	 */
	private final Supplier<Gson> gson;

	/**
	 * We use a weak form of tracking handles in an effort to reduce memory usage. Each unique combination of an
	 * {@link Integration} and {@link ArtifactHandle} gets hashed together and its hash code is stored. The tradeoff is
	 * we can never have any hash collisions; otherwise we'll lose data.
	 */
	private static class ProcessedIntegrationHandleTracker {
		private final Set<Integer> processedEntries = new HashSet<>();

		boolean wasPreviouslyProcessed(Integration integration, ArtifactHandle handle) {
			return processedEntries.contains(computeHashCode(integration, handle));
		}

		/**
		 * Marking both sides matters: when the associated handle's own changed entry comes up
		 * later, it is skipped, so each pair is written only once.
		 */
		void markProcessed(Integration integration, ArtifactHandle handle, ArtifactHandle associatedHandle) {
			storeHashcodeInSet(integration, handle);
			storeHashcodeInSet(integration, associatedHandle);
		}

		private void storeHashcodeInSet(Integration integration, ArtifactHandle handle) {
			processedEntries.add(computeHashCode(integration, handle));
		}

		private int computeHashCode(Integration integration, ArtifactHandle handle) {
			// Combines the integration id with the handle's own hashCode, so the tracking is only
			// as precise as that hashCode.
			return Objects.hash(integration.getId(), handle);
		}
	}

	private class MigrationChangedArtifactsIterable
			extends StorageServiceIterable<MigrationChangedArtifactsStorageService.MigrationChangedArtifactEntry> {
		private static final int BATCH_SIZE = 200;

		protected MigrationChangedArtifactsIterable() {
			super(BATCH_SIZE);
		}

		@Override
		protected Page<MigrationChangedArtifactsStorageService.MigrationChangedArtifactEntry> fetchPage(int offSet,
				int pageSize) {
			// The offset and page size come from the base iterable, which pulls further pages as
			// iteration goes on.
			return migrationChangedArtifactsStorageService.list(offSet, pageSize);
		}
	}

	@Inject
	MigrationStateTransferExportFileContentGenerator(
			MigrationChangedArtifactsStorageService migrationChangedArtifactsStorageService,
			ArtifactAssociationStorageService artifactAssociationStorageService,
			ArtifactStorageService artifactStorageService,
			MigrationArtifactHandlesStorageService migrationArtifactHandlesStorageService,
			IntegrationService integrationService, StateTransferGsonProvider stateTransferGsonProvider) {

		this.migrationChangedArtifactsStorageService = migrationChangedArtifactsStorageService;
		this.artifactAssociationStorageService = artifactAssociationStorageService;
		this.artifactStorageService = artifactStorageService;
		this.migrationArtifactHandlesStorageService = migrationArtifactHandlesStorageService;
		this.integrationService = integrationService;

		this.gson = Suppliers.memoize(() -> stateTransferGsonProvider.get());
	}

	public void generateFileContentsAndWriteTo(Writer writer) throws IOException {
		// A JsonWriter made by Gson carries its settings, including the pretty printing set by the
		// provider.
		JsonWriter jsonWriter = gson.get().newJsonWriter(writer);

		jsonWriter.beginObject();
		jsonWriter.name(ARRAY_NAME);
		jsonWriter.beginArray();

		// We need to keep track of which artifacts we've processed already so that we don't export data twice
		ProcessedIntegrationHandleTracker tracker = new ProcessedIntegrationHandleTracker();

		// Entries are fetched 200 at a time as the loop advances, not loaded all at once.
		for (MigrationChangedArtifactsStorageService.MigrationChangedArtifactEntry entry : new MigrationChangedArtifactsIterable()) {
			// For pairs that we have already stored, we'll skip storing them.
			createExportModel(entry, tracker).ifPresent((model) -> {
				// Writing through the shared JsonWriter appends each model as the next element of
				// the open array.
				gson.get().toJson(model, ArtifactExportModel.class, jsonWriter);
			});
		}

		jsonWriter.endArray();
		jsonWriter.endObject();

		// The writer is flushed but not closed; closing it is left to the caller.
		writer.flush();
	}

	private Optional<ArtifactExportModel> createExportModel(
			MigrationChangedArtifactsStorageService.MigrationChangedArtifactEntry entry,
			ProcessedIntegrationHandleTracker tracker) {

		Integration integration = integrationService.retrieve(entry.getIntegrationId());
		ArtifactHandle handle = entry.getArtifactHandle();

		// The tracker is checked before the association lookup, which spares storage calls for
		// handles already written.
		if (tracker.wasPreviouslyProcessed(integration, handle)) {
			return Optional.empty();
		}

		Optional<ArtifactAssociation> association = artifactAssociationStorageService.retrieve(integration,
				handle);

		// An entry with no association writes nothing and is not marked, so another entry with the
		// same handle is looked up again.
		if (association.isPresent()) {
			ArtifactHandle associatedHandle = association.get().getAssociatedHandle();

			ArtifactStateExportModel stateModel = createStateExportModel(integration, handle);
			ArtifactStateExportModel associatedStateModel = createStateExportModel(integration, associatedHandle);
			// For example, entry (integration I, handle A) associated with B writes {I, state of
			// A, state of B} and marks A and B; a later entry (I, B) is then skipped.
			ArtifactExportModel exportModel = new ArtifactExportModel(integration.getId(), stateModel,
					associatedStateModel);

			tracker.markProcessed(integration, handle, associatedHandle);
			return Optional.of(exportModel);
		}
		return Optional.empty();
	}

	@Nullable
	private ArtifactStateExportModel createStateExportModel(Integration integration, ArtifactHandle handle) {
		// Only the exported handle is replaced by the migration mapping; the artifact lookups
		// below still use the original handle.
		ArtifactHandle handleToExport = migrationArtifactHandlesStorageService.retrieve(
				handle).orElse(handle);
		return artifactStorageService.retrieveArtifact(integration, handle).map((artifact) -> {
			// Read with get, so a stored artifact must have a logical artifact, or
			// NoSuchElementException is thrown.
			LogicalArtifact logicalArtifact = artifactStorageService.retrieveLogicalArtifact(integration,
					handle).get();
			return new ArtifactStateExportModel(handleToExport, artifact.getWrappedArtifact(),
					logicalArtifact);
		}).orElseGet(() -> new ArtifactStateExportModel(handleToExport, null, null));
	}
}
