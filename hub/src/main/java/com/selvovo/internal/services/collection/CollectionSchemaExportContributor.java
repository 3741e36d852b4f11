/*
 * Contributes one JSON entry per repository collection to a zip export, placed in the schemas
 * folder and named from the collection's label. getSources builds the file names eagerly but
 * defers the schema fetch and serialization to a supplier run when the entry is read. That
 * supplier consults and updates the shared UnavailableRepositoryTracker: a repository already
 * marked unavailable gets an error entry at once, and any runtime failure while fetching marks its
 * repository unavailable. CollectionSchemaExportEntry shapes the successful entries, and every
 * entry, success or error, is pretty-printed JSON.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributorWithRepository;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionSchemaExportContributor extends ZipEntryStreamSourceContributorWithRepository {
	private static final String FOLDER_NAME = "schemas";
	private final RepositoryCollectionService collectionService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	private final CollectionPartitionService partitionService;
	private final ArtifactRepositoryRegistry repositoryRegistry;
	private final LabelProvider labelProvider;
	private final Gson gson;

	@Inject
	CollectionSchemaExportContributor(RepositoryCollectionService collectionService, RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			CollectionPartitionService partitionService, ArtifactRepositoryRegistry repositoryRegistry, LabelProvider labelProvider) {
		this.collectionService = collectionService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.partitionService = partitionService;
		this.repositoryRegistry = repositoryRegistry;
		this.labelProvider = labelProvider;
		// HTML escaping is off so characters such as < and = appear literally in the exported JSON
		// instead of as unicode escapes.
		gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
	}

	@Override
	public List<ZipEntryStreamSource> getSources(UnavailableRepositoryTracker availabilityService) {
		// The stream is parallel, so formatFilename and the label lookups it makes may run
		// concurrently across collections; the schema work itself waits for the supplier.
		return collectionService.list().stream()
				.parallel()
				.map(collection -> new StringZipEntryStreamSource(
						FOLDER_NAME,
						formatFilename(collection),
						() -> getSerializedSchemaEntry(availabilityService, collection))
				).collect(ImmutableList.toImmutableList());
	}

	private String formatFilename(RepositoryCollection collection) {
		String label;
		try {
			// A collection without a resolvable label falls back to its name when the label
			// provider throws IllegalArgumentException.
			label = labelProvider.getLabel(collection);
		} catch (IllegalArgumentException e) {
			label = collection.getName();
		}

		// The label is lowercased and each character outside letters, digits and hyphen becomes a
		// hyphen; for example "My Collection (v2)" becomes "my-collection--v2-.json". A null label
		// or name fails here with NullPointerException.
		return Preconditions.checkNotNull(label)
				.toLowerCase(Locale.ENGLISH)
				.replaceAll("[^a-zA-Z0-9\\-]", "-") + ".json";
	}

	private String getSerializedSchemaEntry(UnavailableRepositoryTracker repositoryTracker, RepositoryCollection collection) {
		// Once any entry for a repository has failed, later entries for the same repository skip
		// the fetch and return this error immediately.
		if (!repositoryTracker.isRepositoryAvailable(collection.getRepositoryHandle())) {
			return toError("collection schema unavailable due to the repository currently being unavailable.");
		}

		try {
			Schema schema = repositoryCollectionSchemaService.getArtifactSchema(collection);
			CollectionSchemaExportEntry schemaEntry = createSchemaEntry(collection, schema);
			return gson.toJson(schemaEntry.asSerializableObject(gson));
		} catch (RuntimeException e) {
			// Marking the repository unavailable keeps further entries for it from retrying a
			// failing fetch.
			repositoryTracker.addUnavailableRepository(collection.getRepositoryHandle());
			// For an IllegalStateException with message "boom" this yields "collection schema
			// unavailable due to a IllegalStateException boom."; a null message leaves only the
			// class name before the period.
			String errorMessage = MessageFormat.format(
					"collection schema unavailable due to a {0}{1}.",
					e.getClass().getSimpleName(),
					Optional.ofNullable(e.getMessage()).map(message -> " ".concat(message)).orElse("")
			);
			return toError(errorMessage);
		}
	}

	private String toError(String errorMessage) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("error", errorMessage);
		return gson.toJson(jsonObject);
	}

	private CollectionSchemaExportEntry createSchemaEntry(RepositoryCollection collection, Schema schema) {
		// Repository and collection labels here come straight from the label provider, without the
		// name fallback used for file names.
		ArtifactRepository repository = repositoryRegistry.retrieve(collection.getRepositoryHandle());
		String repositoryLabel = labelProvider.getLabel(repository);
		String collectionLabel = labelProvider.getLabel(collection);
		CollectionPartition exemplarPartition = partitionService.getExemplarCollectionPartition(collection);
		return new CollectionSchemaExportEntry(repositoryLabel, collectionLabel, exemplarPartition, schema);
	}
}
