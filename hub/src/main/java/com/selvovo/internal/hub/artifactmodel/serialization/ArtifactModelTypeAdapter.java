/*
 * Maps an artifact model to and from one JSON object. The object carries the id, name, description
 * and capabilities, plus a schema-and-field-options block for the artifact and, when present, for
 * its test steps and worklogs. Reading walks member names in a loop and accepts both this nested
 * layout and a flat one with a top-level schema, "fieldOptions" and a "type" string. Writing
 * produces only the nested layout. Per-field options go through an ArtifactModelOptionsTypeAdapter
 * built for each call with the matching schema.
 */
package com.selvovo.internal.hub.artifactmodel.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModelCapabilities;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class ArtifactModelTypeAdapter extends AbstractTypeAdapter<ArtifactModel> {

    /**
     * Member names of the JSON object. TYPE is only read, never written, and FIELD_OPTIONS is
     * written only inside a schema block.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String TYPE = "type";
    private static final String CAPABILITIES = "capabilities";
    private static final String FIELD_OPTIONS = "fieldOptions";
    private static final String ARTIFACT_SCHEMA = "artifactSchema";
    private static final String TEST_STEP_SCHEMA = "testStepSchema";
    private static final String WORKLOG_SCHEMA = "worklogSchema";

    private final Gson gson;

    ArtifactModelTypeAdapter(Gson gson) {
        this.gson = Preconditions.checkNotNull(gson);
    }

    @Override
    protected ArtifactModel readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);

        ArtifactModelBuilder builder = ArtifactModel.builder();
        Schema schema = null;
        // Each iteration consumes one member, and a name matching no branch aborts with
        // IllegalStateException.
        while (mapReader.peekNextName() != null) {
            String nextName = mapReader.peekNextName();
            if (ID.equals(nextName)) {
                builder.id(mapReader.readOptionalString(ID));
            } else if (NAME.equals(nextName)) {
                builder.name(mapReader.readOptionalString(NAME));
            } else if (DESCRIPTION.equals(nextName)) {
                builder.description(mapReader.readOptionalString(DESCRIPTION));
            } else if (mapReader.nextNameIsSchema()) {
                schema = mapReader.readOptionalSchema();
                if (schema != null) {
                    builder.artifactSchema(schema);
                }
            } else if (FIELD_OPTIONS.equals(nextName)) {
                // Order matters in the flat layout. Schema followed by fieldOptions reads fine,
                // but fieldOptions first, or after a null schema, fails this check.
                Preconditions.checkState(schema != null,
                        MessageFormat.format("\"{0}\" can only be read after the \"schema\" is read.", FIELD_OPTIONS));
                // The member name was already taken by peekNextName, so the raw reader starts at
                // the options object. The map reader is then rebuilt, as after every direct use of
                // the raw reader, so that the next peek works against the stream as it now stands.
                EntityModelOptions modelOptions = readOptions(reader, schema);
                builder.artifactOptions(modelOptions);
                mapReader = JsonMapReader.create(gson, reader);
            } else if (TYPE.equals(nextName)) {
                String type = mapReader.readOptionalString(TYPE);
                // Legacy type string: only "TESTING" yields {TESTING}, and any other value, such
                // as "OTHER", gives an empty capability set.
                if(type != null) {
                    builder.capabilities(convertTypeToCapability(type));
                }
            } else if (CAPABILITIES.equals(nextName)) {
                @SuppressWarnings("unchecked")
                List<String> capabilities = (List<String>) mapReader.readOptional(CAPABILITIES, List.class);
                if(capabilities != null) {
                    // Each entry must be an exact enum constant name, or valueOf throws
                    // IllegalArgumentException. Duplicate entries collapse in the set.
                    builder.capabilities(capabilities.stream().map(ArtifactModelCapabilities::valueOf).collect(Collectors.toSet()));
                }
            } else if (ARTIFACT_SCHEMA.equals(nextName)) {
                // Nested layout: the block must hold the schema and then exactly "fieldOptions".
                // Any other member after the schema fails the check, and anything after the
                // options fails endObject.
                reader.beginObject();
                mapReader = JsonMapReader.create(gson, reader);
                schema = mapReader.readSchema();
                builder.artifactSchema(schema);
                Preconditions.checkState(reader.nextName().equals(FIELD_OPTIONS));
                EntityModelOptions modelOptions = readOptions(reader, schema);
                builder.artifactOptions(modelOptions);
                reader.endObject();
            } else if (TEST_STEP_SCHEMA.equals(nextName)) {
                // Same block layout as artifactSchema, but the schema and options fill the test
                // step slots.
                reader.beginObject();
                mapReader = JsonMapReader.create(gson, reader);
                Schema testStepSchema = mapReader.readSchema();
                builder.testStepSchema(testStepSchema);
                Preconditions.checkState(reader.nextName().equals(FIELD_OPTIONS));
                EntityModelOptions testStepOptions = readOptions(reader, testStepSchema);
                builder.testStepOptions(testStepOptions);
                reader.endObject();
            } else if (WORKLOG_SCHEMA.equals(nextName)) {
                // Same block layout again, filling the worklog slots.
                reader.beginObject();
                mapReader = JsonMapReader.create(gson, reader);
                Schema worklogSchema = mapReader.readSchema();
                builder.worklogSchema(worklogSchema);
                Preconditions.checkState(reader.nextName().equals(FIELD_OPTIONS));
                EntityModelOptions worklogOptions = readOptions(reader, worklogSchema);
                builder.worklogOptions(worklogOptions);
                reader.endObject();
            } else {
                throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
            }
        }
        reader.endObject();

        return builder.create();
    }

    private Set<ArtifactModelCapabilities> convertTypeToCapability(String type) {
        if(ArtifactModelCapabilities.TESTING.name().equals(type)) {
            return ImmutableSet.of(ArtifactModelCapabilities.TESTING);
        } else {
            return ImmutableSet.of();
        }
    }

    private EntityModelOptions readOptions(JsonReader reader, Schema schema) throws IOException {
        // A fresh options adapter on each call binds the schema of the block being read. A null
        // result is rejected with NullPointerException, so the builder never receives null
        // options.
        return Preconditions.checkNotNull(new ArtifactModelOptionsTypeAdapter(gson, schema).read(reader));
    }

    @Override
    protected void writeValue(JsonWriter writer, ArtifactModel value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        mapWriter.write(ID, value.getId());
        mapWriter.write(NAME, value.getName());
        mapWriter.write(DESCRIPTION, value.getDescription());
        // Capabilities are written as enum names, the form that the CAPABILITIES branch of
        // readValue parses back with valueOf.
        mapWriter.writeList(CAPABILITIES, value.getCapabilities().stream().map(Enum::name).collect(Collectors.toList()));
        writeSchemaModel(writer, mapWriter, value.getArtifactSchemaModel(), ARTIFACT_SCHEMA);

        // Optional blocks are left out entirely when absent, and readValue then leaves the
        // matching builder slots unset.
        if (value.getTestStepSchemaModel().isPresent()) {
            EntitySchemaModel testStepSchema = value.getTestStepSchemaModel().get();
            writeSchemaModel(writer, mapWriter, testStepSchema, TEST_STEP_SCHEMA);
        }
        if (value.getWorklogSchemaModel().isPresent()) {
            EntitySchemaModel worklogSchema = value.getWorklogSchemaModel().get();
            writeSchemaModel(writer, mapWriter, worklogSchema, WORKLOG_SCHEMA);
        }
        writer.endObject();
    }

    private void writeSchemaModel(JsonWriter writer, JsonMapWriter mapWriter, EntitySchemaModel modelSchema,
            String name) throws IOException {
        // Writes the schema before fieldOptions inside the block, which is the order the nested
        // read branches require.
        writer.name(name);
        writer.beginObject();
        mapWriter.writeSchema(modelSchema.getSchema());
        writeOptions(writer, modelSchema.getSchema(), modelSchema.getOptions());
        writer.endObject();
    }

    private void writeOptions(JsonWriter writer, Schema schema, EntityModelOptions options) throws IOException {
        writer.name(FIELD_OPTIONS);
        new ArtifactModelOptionsTypeAdapter(gson, schema).write(writer, options);
    }

}
