/*
 * Converts element handles to and from JSON objects holding a provider type name, an id and an
 * optional weight. The provider service links both directions: writing finds the provider whose
 * type name matches the handle, and reading finds the provider by the stored type name, then uses
 * its id class to decode the id and its element class to rebuild the handle. The nested Factory
 * creates adapters bound to a given Gson, which handles the id's own encoding.
 */
package com.selvovo.internal.hub.context.serialization;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleBuilder;
import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.internal.hub.context.DefaultElementHandle;
import com.selvovo.internal.hub.context.ElementHandleProviderService;

import java.io.IOException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
public class ElementHandleTypeAdapter extends AbstractTypeAdapter<ElementHandle> {
    private static final String ID = "id";
    private static final String TYPE_NAME = "type";
    private static final String WEIGHT = "weight";

    @Component
    public static class Factory extends AbstractTypeAdapterFactory {
        private final ElementHandleProviderService handleProviderService;

        @Inject
        public Factory(ElementHandleProviderService handleProviderService) {
            super(ElementHandle.class);
            this.handleProviderService = checkNotNull(handleProviderService);
        }

        @Override
        protected TypeAdapter<?> createTypeAdapter(Gson gson) {
            return new ElementHandleTypeAdapter(gson, handleProviderService);
        }
    }

    private final Gson gson;
    private final ElementHandleProviderService handleProviderService;

    ElementHandleTypeAdapter(Gson gson, ElementHandleProviderService handleProviderService) {
        this.gson = checkNotNull(gson);
        this.handleProviderService = checkNotNull(handleProviderService);
    }

    @Override
    protected ElementHandle readValue(JsonReader reader) throws IOException {
        return readHandle(reader);
    }

    private <K> ElementHandle readHandle(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        // The type name is resolved first because the id's class comes from the provider; an
        // unknown name throws IllegalArgumentException from getProviderByName.
        ElementHandleProvider<?, K> provider = (ElementHandleProvider<?, K>) handleProviderService
                .getProviderByName(mapReader.readString(TYPE_NAME));
        K id = mapReader.read(ID, provider.getIdClass());
        Long weight = mapReader.readOptional(WEIGHT, Long.class);
        reader.endObject();

        ElementHandleBuilder builder = ElementHandle.builder().typeName(provider.getTypeName())
                .elementClass(provider.getHandleElementClass()).id(provider.getIdClass(), id);
        // When readOptional returns null, no weight is set, so the builder keeps its default.
        if (weight != null) {
            builder.weight(weight);
        }
        return builder.create();
    }

    @Override
    protected void writeValue(JsonWriter writer, ElementHandle value) throws IOException {
        // Only DefaultElementHandle carries the id class that writeId needs; any other
        // ElementHandle type throws IllegalArgumentException.
        checkArgument(value instanceof DefaultElementHandle);
        DefaultElementHandle handle = (DefaultElementHandle) value;
        ElementHandleProvider<?, ?> provider = handleProviderService.getProviderOf(handle);
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        mapWriter.write(TYPE_NAME, provider.getTypeName());
        writeId(mapWriter, handle);
        long weight = value.getWeight();
        // A weight of 0, the same as DefaultElementHandle.DEFAULT_WEIGHT, is omitted, so such a
        // handle writes only type and id.
        if (weight != 0) {
            mapWriter.write(WEIGHT, weight);
        }
        writer.endObject();
    }

    private <K> void writeId(JsonMapWriter mapWriter, DefaultElementHandle handle) throws IOException {
        Class<K> idClass = (Class<K>) handle.getIdClass();
        // The cast checks the id against the stored id class at runtime and throws
        // ClassCastException on a mismatch.
        mapWriter.write(ID, idClass, idClass.cast(handle.getId()));
    }
}
