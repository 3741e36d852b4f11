/*
 * Lets Gson turn an ArtifactEventChannel into JSON as a bare string, its id, and nothing more. The
 * factory gives Gson a fresh adapter bound to ArtifactEventChannel. Channels can only be written:
 * reading one back is not supported.
 */
package com.selvovo.internal.hub.artifactevent.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;

import java.io.IOException;

class ArtifactEventChannelTypeAdapter extends AbstractTypeAdapter<ArtifactEventChannel> {

    public static TypeAdapterFactory typeAdapterFactory() {
        return new AbstractTypeAdapterFactory(ArtifactEventChannel.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                return new ArtifactEventChannelTypeAdapter();
            }
        };
    }

    @Override
    protected ArtifactEventChannel readValue(JsonReader reader) throws IOException {
        // Reading always throws, because only the id is written and a channel cannot be rebuilt
        // from it.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void writeValue(JsonWriter writer, ArtifactEventChannel value) throws IOException {
        // Writes the channel as a single JSON string value, not as an object.
        writer.value(value.getId());
    }
}
