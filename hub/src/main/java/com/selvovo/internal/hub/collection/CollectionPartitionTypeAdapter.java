/*
 * Reads and writes a CollectionPartition as one JSON object holding an id, a repository handle, a
 * schema and attributes. It does this through the JsonMapWriter and JsonMapReader helpers wrapped
 * around Gson's streaming reader and writer. Writing emits the fields in that order. Reading
 * accepts the names in any order, except that attributes must come after both schema and
 * repository, because the partition builder needs those two first. A missing id and missing
 * attributes are reported together in one IllegalStateException.
 */
package com.selvovo.internal.hub.collection;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A Json {@link com.google.gson.TypeAdapter} for the {@link CollectionPartition} data model.
 */
class CollectionPartitionTypeAdapter extends AbstractTypeAdapter<CollectionPartition> {

    private static final String ID = "id";
    /**
     * Package-private, unlike ID, so other code in this package can use the same field name.
     */
    static final String REPOSITORY = "repository";

    /**
     * Handed to the map reader and writer helpers each time one is created.
     */
    private final Gson gson;

    public CollectionPartitionTypeAdapter(Gson gson) {
        this.gson = checkNotNull(gson);
    }

    @Override
    protected void writeValue(JsonWriter writer, CollectionPartition value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        mapWriter.write(ID, value.getId());
        mapWriter.write(REPOSITORY, ArtifactRepositoryHandle.class, value.getRepositoryHandle());
        mapWriter.writeSchema(value.getSchema());
        mapWriter.writeAttributes(value);
        writer.endObject();
    }

    @Override
    protected CollectionPartition readValue(JsonReader reader) throws IOException {
        reader.beginObject();

        @Nullable
        String id = null;
        @Nullable
        ArtifactRepositoryHandle repositoryHandle = null;
        @Nullable
        Schema schema = null;
        @Nullable
        CollectionPartitionBuilder builder = null;

        JsonMapReader mapReader = JsonMapReader.create(gson, reader);

        // The loop ends when the map reader reports no further name. Each branch reads the entry
        // it matched, which moves the reader on to the next name.
        while (mapReader.peekNextName() != null) {
            String nextName = mapReader.peekNextName();
            if (ID.equals(nextName)) {
                id = mapReader.readString(ID);
            } else if (REPOSITORY.equals(nextName)) {
                repositoryHandle = mapReader.read(REPOSITORY, ArtifactRepositoryHandle.class);
            } else if (mapReader.nextNameIsSchema()) {
                schema = mapReader.readSchema();
            } else if (mapReader.nextNameIsAttributes()) {
                // Attributes are applied directly onto a builder created from the schema and
                // repository, so both must already have been read. An object listing attributes
                // first fails here, even if both appear later.
                checkState(schema != null && repositoryHandle != null,
                        MessageFormat.format("\"attributes\" can only be read after the \"schema\" and \"{0}\" are read.",
                                REPOSITORY));

                builder = CollectionPartition.builder(schema, repositoryHandle);
                mapReader.readAttributes(builder);
            } else {
                // Unknown names are rejected rather than skipped, so any extra field makes reading
                // fail.
                throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
            }
        }

        // A null builder means no attributes entry was seen. The schema and repository are checked
        // only indirectly, through the attributes branch.
        validateRequiredFields(id, builder);

        // Neither check can fail after validateRequiredFields. They turn the @Nullable locals into
        // non-null values for the id call.
        checkNotNull(builder).id(checkNotNull(id));
        // endObject runs only after every name has been consumed. On any earlier exception the
        // reader is left inside the object.
        reader.endObject();
        return builder.create();
    }

    private void validateRequiredFields(@Nullable String id, @Nullable CollectionPartitionBuilder builder) {
        // Messages are appended so both problems are reported at once. An object with neither
        // field gives both "Missing required field" sentences, id first and then attributes.
        String missingFieldExceptionMessage = "";
        if (id == null) {
            missingFieldExceptionMessage +=
                    MessageFormat.format("Missing required field \"{0}\". ", ID);
        }
        if (builder == null) {
            missingFieldExceptionMessage += "Missing required field \"attributes\". ";
        }

        if (!missingFieldExceptionMessage.isEmpty()) {
            throw new IllegalStateException(missingFieldExceptionMessage);
        }
    }

}
