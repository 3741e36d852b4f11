/*
 * Converts EmailSettings to and from a single JSON object. Shared map reader and writer helpers
 * move the attributes between the JSON and the settings. Reading fills a fresh builder and builds
 * only after the closing brace is consumed. Writing wraps all attributes in one object.
 */
package com.selvovo.internal.hub.notification.settings;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsBuilder;

import java.io.IOException;

public class EmailSettingsTypeAdapter extends AbstractTypeAdapter<EmailSettings> {

    private final Gson gson;

    public EmailSettingsTypeAdapter(Gson gson) {
        // The Gson instance is kept so that it can be handed to the map reader and writer for
        // nested values.
        this.gson = Preconditions.checkNotNull(gson, "Must provide gson");
    }

    @Override
    protected EmailSettings readValue(JsonReader in) throws IOException {
        EmailSettingsBuilder builder = EmailSettings.builder();
        // The stream must be positioned at the start of an object; beginObject throws otherwise.
        in.beginObject();
        JsonMapReader reader = JsonMapReader.create(gson, in);
        reader.readAttributes(builder);
        // The endObject call requires readAttributes to have stopped exactly at the closing brace
        // of this object.
        in.endObject();
        // Building happens only after the object is closed, so malformed input fails before any
        // settings object exists.
        return builder.create();
    }

    @Override
    protected void writeValue(JsonWriter out, EmailSettings value) throws IOException {
        out.beginObject();
        JsonMapWriter writer = JsonMapWriter.create(gson, out);
        writer.writeAttributes(value);
        out.endObject();
    }

}
