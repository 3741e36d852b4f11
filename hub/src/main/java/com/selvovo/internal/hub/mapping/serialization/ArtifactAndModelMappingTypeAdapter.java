/*
 * Converts an ArtifactAndModelMapping to and from a JSON object. The object holds its id, its
 * artifact model id, an optional person mapping script id, the default person handle, the
 * repository handle and a nested mappings object. On write, the model's combined field and
 * constant mappings go into that nested object as two lists. On read, readMappings parses those
 * lists, splits them by entity type into artifact, test step and worklog sets, and hands each set
 * to the builder. Nested values go through JsonMapReader and JsonMapWriter to the Gson passed in.
 */
package com.selvovo.internal.hub.mapping.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

class ArtifactAndModelMappingTypeAdapter extends AbstractTypeAdapter<ArtifactAndModelMapping> {

	/**
	 * These are the key names of the top-level object; MAPPINGS names the nested object, whose
	 * keys are FIELD_MAPPINGS and CONSTANT_VALUE_MAPPINGS.
	 */
	private static final String ID = "id";
	private static final String ARTIFACT_MODEL_ID = "artifact-model-id";
	private static final String REPOSITORY = "repository";
	private static final String MAPPINGS = "mappings";
	private static final String FIELD_MAPPINGS = "field-mappings";
	private static final String CONSTANT_VALUE_MAPPINGS = "constant-value-mappings";
	private static final String PERSON_MAPPING_SCRIPT_ID = "person-mapping-script-id";
	private static final String DEFAULT_PERSON_HANDLE = "default-person-handle";

	private final Gson gson;

	protected ArtifactAndModelMappingTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);
	}

	@Override
	@SuppressWarnings("PMD.UseDiamondOperator")
	protected ArtifactAndModelMapping readValue(JsonReader reader) throws IOException {
		ArtifactAndModelMappingBuilder builder = ArtifactAndModelMapping.builder();
		ArtifactRepositoryHandle repositoryHandle = null;
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// Keys may come in any order. Each branch consumes one key and its value, and an
		// unrecognized key fails with IllegalStateException rather than being skipped.
		while (mapReader.peekNextName() != null) {
			String nextName = mapReader.peekNextName();
			if (ID.equals(nextName)) {
				builder.id(mapReader.readString(ID));
			} else if (ARTIFACT_MODEL_ID.equals(nextName)) {
				builder.artifactModelId(mapReader.readString(ARTIFACT_MODEL_ID));
			} else if (MAPPINGS.equals(nextName)) {
				readMappings(reader, builder);
				// readMappings consumes the nested object through the raw reader and a map reader
				// of its own, so the outer map reader is replaced before the loop peeks again.
				mapReader = JsonMapReader.create(gson, reader);
			} else if (PERSON_MAPPING_SCRIPT_ID.equals(nextName)) {
				builder.personMappingScriptId(mapReader.readOptionalString(PERSON_MAPPING_SCRIPT_ID));
			} else if (REPOSITORY.equals(nextName)) {
				repositoryHandle = mapReader
						.<ArtifactRepositoryHandle> readOptional(REPOSITORY, ArtifactRepositoryHandle.class);
			} else if (DEFAULT_PERSON_HANDLE.equals(nextName)) {
				builder.defaultPersonHandle(mapReader.<PersonHandle> readOptional(DEFAULT_PERSON_HANDLE,
						PersonHandle.class));
			} else {
				throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
			}
		}
		// The repository handle is given to the builder only when one was read; otherwise the
		// builder keeps its own default.
		if (repositoryHandle != null) {
			builder.repositoryHandle(repositoryHandle);
		}
		reader.endObject();

		return builder.create();
	}

	private void readMappings(JsonReader reader, ArtifactAndModelMappingBuilder builder) throws IOException {
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		reader.beginObject();
		// Missing list keys fall back to empty lists, so an empty mappings object yields no
		// mappings for any entity type.
		List<FieldMapping> fieldMappings = ImmutableList.of();
		List<ConstantValueMapping> constantMappings = ImmutableList.of();
		while (mapReader.peekNextName() != null) {
			String nextName = mapReader.peekNextName();
			if (FIELD_MAPPINGS.equals(nextName)) {
				fieldMappings = mapReader.readList(FIELD_MAPPINGS, FieldMapping.class);
			} else if (CONSTANT_VALUE_MAPPINGS.equals(nextName)) {
				constantMappings = mapReader.readList(CONSTANT_VALUE_MAPPINGS, ConstantValueMapping.class);
			} else {
				throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
			}
		}
		EntityMappings allMappings = new EntityMappings(fieldMappings, constantMappings);

		// getMappingsFor selects the mappings of one entity type, and the builder stores the three
		// resulting sets separately.
		EntityMappings artifactMappings = allMappings.getMappingsFor(FieldDescriptor.Origin.EntityType.ARTIFACT);
		EntityMappings testStepMappings = allMappings.getMappingsFor(FieldDescriptor.Origin.EntityType.TEST_STEP);
		EntityMappings worklogMappings = allMappings.getMappingsFor(FieldDescriptor.Origin.EntityType.WORKLOG);

		// The field-mapping counts of the three entity types must add up to the total, otherwise
		// the split would lose or duplicate mappings. For example, 5 field mappings split as 3
		// artifact, 1 test step and 0 worklog give 4, and an IllegalArgumentException is thrown.
		// Constant mappings are not counted here.
		Preconditions.checkArgument(
				allMappings.getFieldMappings().size() == artifactMappings.getFieldMappings().size()
						+ testStepMappings.getFieldMappings().size() + worklogMappings.getFieldMappings().size(),
				"Cannot deserialize field mappings with mixed entity types");

		builder.artifactFieldMappings(artifactMappings.getFieldMappings());
		builder.artifactConstantMappings(artifactMappings.getConstantMappings());
		builder.testStepFieldMappings(testStepMappings.getFieldMappings());
		builder.testStepConstantMappings(testStepMappings.getConstantMappings());
		builder.worklogFieldMappings(worklogMappings.getFieldMappings());
		builder.worklogConstantMappings(worklogMappings.getConstantMappings());

		reader.endObject();
	}

	@Override
	protected void writeValue(JsonWriter writer, ArtifactAndModelMapping model) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// Keys are written in a fixed order, but the reader accepts any order.
		mapWriter.write(ID, model.getId());
		mapWriter.write(ARTIFACT_MODEL_ID, model.getArtifactModelId());
		writeMappings(writer, mapWriter, model.getMappings(), MAPPINGS);
		mapWriter.write(PERSON_MAPPING_SCRIPT_ID, model.getPersonMappingScriptId());
		mapWriter.write(DEFAULT_PERSON_HANDLE, PersonHandle.class, model.getDefaultPersonHandle());
		mapWriter.write(REPOSITORY, ArtifactRepositoryHandle.class, model.getRepositoryHandle());
		writer.endObject();
	}

	/**
	 * Writes the given mappings, with all entity types combined, as a named nested object holding
	 * a field-mappings list and a constant-value-mappings list, the layout readMappings expects.
	 */
	private void writeMappings(JsonWriter writer, JsonMapWriter mapWriter, EntityMappings artifactMappings, String name)
			throws IOException {
		writer.name(name);
		writer.beginObject();
		mapWriter.writeList(FIELD_MAPPINGS, artifactMappings.getFieldMappings());
		mapWriter.writeList(CONSTANT_VALUE_MAPPINGS, artifactMappings.getConstantMappings());
		writer.endObject();
	}
}
