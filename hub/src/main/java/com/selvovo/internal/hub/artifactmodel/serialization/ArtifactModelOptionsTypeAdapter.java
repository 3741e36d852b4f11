/*
 * Converts per-field options to and from a JSON object whose member names are field identities.
 * Reading resolves each name through the schema given at construction and collects the results
 * into a map, from which the model options are built. Writing emits every field that carries
 * options, passing each value to Gson's adapter for Options.
 */
package com.selvovo.internal.hub.artifactmodel.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ArtifactModelOptionsTypeAdapter extends AbstractTypeAdapter<EntityModelOptions> {

    private final Gson gson;
    private final Schema schema;

    public ArtifactModelOptionsTypeAdapter(Gson gson, Schema schema) {
        super();
        this.gson = Preconditions.checkNotNull(gson);
        this.schema = Preconditions.checkNotNull(schema);
    }

    @Override
    protected EntityModelOptions readValue(JsonReader reader) throws IOException {
        Map<Field<?>, Options> optionsMap = new HashMap<>();
        // {"id": options, "id2" : options2}
        reader.beginObject();
        // Loops while the next token is a member name, so it stops at the closing brace. An empty
        // object yields an empty options map, and a repeated key overwrites the earlier entry.
        while (reader.peek() == JsonToken.NAME) {
            String id = reader.nextName();
            Field<?> field = schema.getFieldByIdentity(id);
            // An identity the schema does not know aborts the whole read with
            // IllegalStateException instead of dropping that entry.
            Preconditions.checkState(field != null, "Invalid field id %s", id);
            Options options = gson.getAdapter(Options.class).read(reader);
            optionsMap.put(field, options);
        }
        reader.endObject();
        return EntityModelOptions.create(optionsMap);
    }

    @Override
    protected void writeValue(JsonWriter writer, EntityModelOptions modelOptions) throws IOException {
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        writer.beginObject();
        // Sorting a copy makes the output order independent of how the model's field set iterates,
        // so equal options serialize to identical JSON. This requires the fields to be mutually
        // comparable.
        for (Field<?> field : Ordering.natural().sortedCopy(modelOptions.getFieldsWithOptions())) {
            Options options = modelOptions.getOptions(field);
            mapWriter.write(field.getIdentity(), Options.class, options);
        }
        writer.endObject();
    }

}
