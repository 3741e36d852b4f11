/*
 * Converts a hub context to and from a JSON object with one field, elements, holding an array of
 * element handles. Each handle goes through whatever adapter the same Gson returns for
 * ElementHandle, so that adapter must be registered there too. Writing sorts handles by element
 * class name and then by id string to keep their order stable, while reading collects them into an
 * immutable set.
 */
package com.selvovo.internal.hub.context.serialization;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.internal.hub.context.DefaultHubContext;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

public class HubContextTypeAdapter extends AbstractTypeAdapter<HubContext> {
    private static final String ELEMENTS = "elements";

    @Component
    public static class Factory extends AbstractTypeAdapterFactory {
        @Inject
        public Factory() {
            super(HubContext.class);
        }

        @Override
        protected TypeAdapter<?> createTypeAdapter(Gson gson) {
            return new HubContextTypeAdapter(gson);
        }
    }

    private final Gson gson;

    HubContextTypeAdapter(Gson gson) {
        this.gson = checkNotNull(gson);
    }

    @Override
    protected HubContext readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        ImmutableSet.Builder<ElementHandle> handles = ImmutableSet.builder();
        // The first name must be elements, else IllegalStateException; any extra field after the
        // array makes endObject fail.
        checkState(ELEMENTS.equals(reader.nextName()));
        TypeAdapter<ElementHandle> elementHandleAdapter = gson.getAdapter(ElementHandle.class);
        reader.beginArray();
        while (reader.hasNext()) {
            // Equal handles, by their equals, are kept once by the set builder.
            handles.add(elementHandleAdapter.read(reader));
        }
        reader.endArray();
        reader.endObject();
        return new DefaultHubContext(handles.build());
    }

    @Override
    protected void writeValue(JsonWriter writer, HubContext context) throws IOException {
        Set<ElementHandle> handles = context.getElementHandles();
        writer.beginObject();
        writer.name(ELEMENTS);
        TypeAdapter<ElementHandle> elementHandleAdapter = gson.getAdapter(ElementHandle.class);
        writer.beginArray();
        // sort by element class and id to provide stable output ordering
        for (ElementHandle handle : handles.stream().sorted(stableOrderComparator()).collect(Collectors.toList())) {
            elementHandleAdapter.write(writer, handle);
        }
        writer.endArray();
        writer.endObject();
    }

    private Comparator<ElementHandle> stableOrderComparator() {
        // Ties on class name fall to the id's toString, so ids 10 and 9 sort as "10" before "9",
        // because strings compare character by character; the Function cast selects the
        // thenComparing overload that takes a key extractor.
        return Comparator.comparing(this::getElementClassName)
                .thenComparing((Function<ElementHandle, String>) this::getElementIdAsString);
    }

    private String getElementClassName(ElementHandle handle) {
        return handle.getElementClass().getName();
    }

    private String getElementIdAsString(ElementHandle handle) {
        return handle.getId().toString();
    }
}
