/*
 * Turns a RepositoryCollection into a flat JSON object and back. Writing puts each property under
 * a fixed key and leaves out searchDefinition when it is absent. Reading accepts the keys in any
 * order and rejects unknown ones. It sets lists to empty and the options flag to false when their
 * keys are missing. Then it requires id, repository and type before assembling the result through
 * the builder.
 */
package com.selvovo.internal.hub.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.collection.RepositoryCollectionType;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

class RepositoryCollectionTypeAdapter extends AbstractTypeAdapter<RepositoryCollection> {
	private static final String ID = "id";
	private static final String REPOSITORY = "repository";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String ARTIFACT_MODEL_ID = "artifactModelId";
	/**
	 * The key is "partitions", not the property name collectionPartitionIds.
	 */
	private static final String COLLECTION_PARTITIONS = "partitions";
	private static final String MAPPING_TO_MODEL_IDS = "mappingToModelIds";
	private static final String MAPPING_FROM_MODEL_IDS = "mappingFromModelIds";
	private static final String SEARCH_DEFINITION = "searchDefinition";
	/**
	 * Holds the mapping's id as a string, stored under the key "modelMapping".
	 */
	private static final String MODEL_MAPPING_ID = "modelMapping";
	private static final String TYPE = "type";
	private static final String USE_ALL_PARTITIONS_FOR_OPTIONS = "useAllPartitionsForOptions";
	private static final String ARTIFACT_JOINT_IDS = "artifactJointIds";

	private final Gson gson;

	public RepositoryCollectionTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);
	}

	@Override
	protected void writeValue(JsonWriter out, RepositoryCollection value) throws IOException {
		out.beginObject();
		{
			JsonMapWriter mWriter = JsonMapWriter.create(gson, out);
			mWriter.write(ID, value.getId());
			mWriter.write(NAME, value.getName());
			mWriter.write(DESCRIPTION, value.getDescription());
			mWriter.write(ARTIFACT_MODEL_ID, value.getArtifactModelId());
			mWriter.write(REPOSITORY, ArtifactRepositoryHandle.class, value.getRepositoryHandle());
			mWriter.write(COLLECTION_PARTITIONS, List.class, value.getCollectionPartitionIds());
			mWriter.write(MAPPING_TO_MODEL_IDS, List.class, value.getMappingToModelIds());
			mWriter.write(MAPPING_FROM_MODEL_IDS, List.class, value.getMappingFromModelIds());
			mWriter.write(ARTIFACT_JOINT_IDS, List.class, value.getArtifactJointIds());
			// The type is written as its toString() value but read back through Gson as
			// RepositoryCollectionType. The text written here must therefore be one that Gson's
			// adapter accepts.
			mWriter.write(TYPE, value.getType().toString());
			// An absent search definition leaves out the key altogether. The reader then keeps
			// null and builds Optional.empty().
			if (value.getSearchDefinition().isPresent()) {
				mWriter.write(SEARCH_DEFINITION, SearchDefinition.class, value.getSearchDefinition().get());
			}
			mWriter.write(MODEL_MAPPING_ID, value.getModelMappingId());
			mWriter.write(USE_ALL_PARTITIONS_FOR_OPTIONS, value.isUseAllPartitionsForOptions());
		}
		out.endObject();
	}

	@Override
	protected RepositoryCollection readValue(JsonReader in) throws IOException {
		// Required fields start as null so validation can detect a missing key. Lists start as
		// immutable empty lists, so a missing list key gives an empty list rather than null.
		String id = null;
		String name = null;
		String description = null;
		String artifactModelId = null;
		ArtifactRepositoryHandle handle = null;
		List<String> collectionPartitionIds = ImmutableList.of();
		List<String> mappingToModelsIds = ImmutableList.of();
		List<String> mappingFromModelIds = ImmutableList.of();
		List<String> artifactJointIds = ImmutableList.of();
		RepositoryCollectionType type = null;
		SearchDefinition searchDefinition = null;
		String modelMappingId = null;
		// Stays false unless the key is present with a non-null value.
		boolean useAllPartitionsForOptions = false;
		in.beginObject();
		{
			JsonMapReader mReader = JsonMapReader.create(gson, in);
			while (mReader.peekNextName() != null) {
				String nextName = mReader.peekNextName();
				if (ID.equals(nextName)) {
					id = mReader.readString(ID);
				} else if (NAME.equals(nextName)) {
					name = mReader.readOptionalString(NAME);
				} else if (DESCRIPTION.equals(nextName)) {
					description = mReader.readOptionalString(DESCRIPTION);
				} else if (ARTIFACT_MODEL_ID.equals(nextName)) {
					artifactModelId = mReader.readOptionalString(ARTIFACT_MODEL_ID);
				} else if (REPOSITORY.equals(nextName)) {
					handle = mReader.read(REPOSITORY, ArtifactRepositoryHandle.class);
				} else if (COLLECTION_PARTITIONS.equals(nextName)) {
					collectionPartitionIds = mReader.readList(COLLECTION_PARTITIONS, String.class);
				} else if (MAPPING_TO_MODEL_IDS.equals(nextName)) {
					mappingToModelsIds = mReader.readList(MAPPING_TO_MODEL_IDS, String.class);
				} else if (MAPPING_FROM_MODEL_IDS.equals(nextName)) {
					mappingFromModelIds = mReader.readList(MAPPING_FROM_MODEL_IDS, String.class);
				} else if (ARTIFACT_JOINT_IDS.equals(nextName)) {
					artifactJointIds = mReader.readList(ARTIFACT_JOINT_IDS, String.class);
				} else if (TYPE.equals(nextName)) {
					type = mReader.read(TYPE, RepositoryCollectionType.class);
				} else if (SEARCH_DEFINITION.equals(nextName)) {
					// readOptional allows a null value here, which ends up as Optional.empty() in
					// the builder.
					searchDefinition = mReader.readOptional(SEARCH_DEFINITION, SearchDefinition.class);
				} else if (MODEL_MAPPING_ID.equals(nextName)) {
					modelMappingId = mReader.readOptionalString(MODEL_MAPPING_ID);
				} else if (USE_ALL_PARTITIONS_FOR_OPTIONS.equals(nextName)) {
					// The second argument is the default used when the stored value is null.
					useAllPartitionsForOptions = mReader.readOptionalBoolean(USE_ALL_PARTITIONS_FOR_OPTIONS, false);
				} else {
					// Unknown keys stop the whole read instead of being skipped.
					throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\"", nextName));
				}
			}
		}

		// Validation waits until every key has been read, so all missing required fields are
		// reported together. For example, an object with only "id" reports both repository and
		// type.
		validateRequiredFields(id, handle, type);

		// After validateRequiredFields, handle and type are known to be non-null, so these
		// checkNotNull calls cannot fail. They carry the non-null type the builder expects under
		// the package's null analysis.
		RepositoryCollectionBuilder bldr = RepositoryCollection.builder(Preconditions.checkNotNull(handle)).id(id).name(name)
				.description(description).artifactModelId(artifactModelId)
				.collectionPartitionIds(collectionPartitionIds).mappingToModelIds(mappingToModelsIds)
				.mappingFromModelIds(mappingFromModelIds).artifactJointIds(artifactJointIds).type(Preconditions.checkNotNull(type))
				.searchDefinition(Optional.ofNullable(searchDefinition)).modelMappingId(modelMappingId)
				.useAllPartitionsForOptions(useAllPartitionsForOptions);

		// The closing brace is consumed before create(), so the reader is already past the object
		// when the builder runs.
		in.endObject();

		return bldr.create();
	}

	/**
	 * Collects one sentence per missing field into a single message and throws only once at the
	 * end. With repository and type missing, the message is "Missing required field "repository".
	 * Missing required field "type". " with a trailing space.
	 */
	private void validateRequiredFields(@Nullable String id, @Nullable ArtifactRepositoryHandle handle,
			@Nullable RepositoryCollectionType type) {

		String missingFieldExceptionMessage = "";
		if (id == null) {
			missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", ID);
		}

		if (handle == null) {
			missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", REPOSITORY);
		}

		if (type == null) {
			missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", TYPE);
		}

		// An empty message means all three fields were present.
		if (!missingFieldExceptionMessage.isEmpty()) {
			throw new IllegalStateException(missingFieldExceptionMessage);
		}
	}
}
