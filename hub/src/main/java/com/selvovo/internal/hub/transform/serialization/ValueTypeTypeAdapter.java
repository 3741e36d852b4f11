/*
 * Converts ValueType instances to and from JSON, resolving named types through ValueTypeService. A
 * type with at most one component is written as {"type": name}, using the first name the service
 * lists for it. A type with more components is written as {"componentTypes": [...]}, with each
 * element serialized through Gson and so, recursively, through this adapter. The nested Factory is
 * the Spring component that creates this adapter for a Gson instance.
 */
package com.selvovo.internal.hub.transform.serialization;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.copyOf;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

public class ValueTypeTypeAdapter extends AbstractTypeAdapter<ValueType<?>> {

    private static final String TYPE = "type";
    private static final String COMPONENT_TYPES = "componentTypes";
    private final ValueTypeService valueTypeService;
    private final Gson gson;

    /**
     * Bound to ValueType.class and registered with Gson by TransformSerializationConfigurator,
     * which has it injected.
     */
    @Component
    public static class Factory extends AbstractTypeAdapterFactory {
        private final ValueTypeService valueTypeService;

        @Inject
        Factory(ValueTypeService valueTypeService) {
            super(ValueType.class);
            this.valueTypeService = checkNotNull(valueTypeService);
        }

        @Override
        protected TypeAdapter<?> createTypeAdapter(Gson gson) {
            return new ValueTypeTypeAdapter(valueTypeService, gson);
        }

    }

    public ValueTypeTypeAdapter(ValueTypeService valueTypeService, Gson gson) {
        this.valueTypeService = checkNotNull(valueTypeService);
        this.gson = checkNotNull(gson);
    }

    @Override
    protected ValueType<?> readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        String typeName = mapReader.readOptionalString(TYPE);
        ValueType<?> valueType;
        if (typeName != null) {
            // The named form, which writeValue produces for types with zero or one component.
            valueType = valueTypeService.getValueType(typeName);
        } else {
            valueType = readCompositeType(mapReader);
        }
        reader.endObject();

        return valueType;
    }

    private ValueType<?> readCompositeType(JsonMapReader mapReader) throws IOException {
        List<ValueType<?>> componentTypes = readComponentTypes(mapReader);
        ValueType<?> valueType;
        // Example: {"componentTypes":[{"type":"a"}]} gives a multi-value type over that one
        // component's getType(). Two or more entries, or an empty list, give a tuple of the
        // components.
        if (componentTypes.size() == 1) {
            valueType = ValueType.createMultiValueType(componentTypes.get(0).getType());
        } else {
            valueType = ValueType.createTupleType(componentTypes);
        }
        return valueType;
    }

    private List<ValueType<?>> readComponentTypes(JsonMapReader mapReader) throws IOException {
        // Components are read through Gson as ValueType, which comes back to this adapter for
        // nested types. ImmutableList.copyOf throws NullPointerException on a null element.
        return copyOf(mapReader.readList(COMPONENT_TYPES, ValueType.class));
    }

    @Override
    protected void writeValue(JsonWriter writer, ValueType<?> value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        // Types with zero or one component are stored by name. Wider types are stored as their
        // component list, which readValue turns back into a tuple.
        if (value.getComponentTypes().size() <= 1) {
            mapWriter.write(TYPE, valueTypeService.getTypeNames(value).get(0));
        } else {
            mapWriter.writeList(COMPONENT_TYPES, value.getComponentTypes());
        }
        writer.endObject();
    }
}
