/*
 * Serializes a logical artifact as one JSON object holding its artifact model under
 * "artifactModel", followed by its attribute values. Reading depends on that order. The model is
 * read first because it creates the working copy that the attributes are then read into, and that
 * copy is finally converted into the logical artifact.
 */
package com.selvovo.internal.hub.artifactmodel.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;

import java.io.IOException;

public class LogicalArtifactTypeAdapter extends AbstractTypeAdapter<LogicalArtifact> {

    private static final String ARTIFACT_MODEL = "artifactModel";

    /**
     * Supplies a factory for registering this adapter with Gson. The nested model is handled by
     * whatever adapter that Gson has for ArtifactModel, such as the one from
     * ArtifactModelTypeAdapterFactory.
     */
    public static TypeAdapterFactory typeAdapterFactory() {
        return new AbstractTypeAdapterFactory(LogicalArtifact.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                return new LogicalArtifactTypeAdapter(gson);
            }
        };
    }

    private final Gson gson;

    LogicalArtifactTypeAdapter(Gson gson) {
        this.gson = Preconditions.checkNotNull(gson);
    }

    @Override
    protected void writeValue(JsonWriter writer, LogicalArtifact value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        mapWriter.write(ARTIFACT_MODEL, ArtifactModel.class, value.getArtifactModel());
        mapWriter.writeAttributes(value);
        writer.endObject();
    }

    @Override
    protected LogicalArtifact readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        // The model must come before the attributes in the object, since the working copy that
        // receives them is created from it.
        ArtifactModel artifactModel = mapReader.read(ARTIFACT_MODEL, ArtifactModel.class);
        LogicalArtifactWorkingCopy logicalArtifactWorkingCopy = artifactModel.createWorkingCopy();
        mapReader.readAttributes(logicalArtifactWorkingCopy);
        reader.endObject();
        return logicalArtifactWorkingCopy.toLogicalArtifact();
    }

}
