/*
 * Converts worklogs to and from a JSON object holding a schema followed by attribute values. On
 * reading, the schema is optional. When it is missing, the default logical worklog schema is used,
 * and the attributes are then read into a builder made for whichever schema applies. Writing
 * always emits the worklog's own schema before its attributes, matching the order the reader
 * expects.
 */
package com.selvovo.internal.hub.artifactmodel.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.hub.artifactmodel.LogicalWorklogFields;

import java.io.IOException;

public class WorklogTypeAdapter extends AbstractTypeAdapter<Worklog> {

    public static TypeAdapterFactory typeAdapterFactory() {
        return new AbstractTypeAdapterFactory(Worklog.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                return new WorklogTypeAdapter(gson);
            }
        };
    }

    private final Gson gson;

    WorklogTypeAdapter(Gson gson) {
        this.gson = Preconditions.checkNotNull(gson);
    }

    @Override
    protected Worklog readValue(JsonReader reader) throws IOException {
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        reader.beginObject();
        // The schema has to be read before the attributes, because the builder that receives the
        // attributes is created from it.
        Schema schema = mapReader.readOptionalSchema();
        WorklogBuilder worklogBuilder;
        if(schema == null) {
            worklogBuilder = builder(LogicalWorklogFields.defaultSchema());
        } else {
            worklogBuilder = builder(schema);
        }
        mapReader.readAttributes(worklogBuilder);
        reader.endObject();
        return worklogBuilder.create();
    }

    @Override
    protected void writeValue(JsonWriter writer, Worklog value) throws IOException {
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        writer.beginObject();
        // The schema is written unconditionally, so this adapter's own output carries an explicit
        // schema rather than relying on the default.
        mapWriter.writeSchema(value.getSchema());
        mapWriter.writeAttributes(value);
        writer.endObject();
    }

    /**
     * Creates a builder bound to the given schema with the constructor's boolean flag set to true.
     * The empty anonymous subclass body adds no behavior.
     */
    private WorklogBuilder builder(Schema schema) {
        return new WorklogBuilder(schema, true) {
        };
    }


}
