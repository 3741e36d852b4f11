/*
 * Converts a FieldDescriptor to and from a JSON object with id, label, type name, optional
 * component type name, optional field template and origin. Type names go through FieldTypeMapper
 * in both directions, so a value type is stored as names and rebuilt as Java classes. readValue
 * collects the keys in any order and checks that id, label and type were given. It then builds a
 * single-value or one-level multi-value ValueType and fills in a default origin. writeValue emits
 * the same keys and rejects value types nested deeper than the reader can rebuild.
 */
package com.selvovo.internal.hub.mapping.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.serialization.types.FieldTypeMapper;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.type.ValueType;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class FieldDescriptorTypeAdapter extends AbstractTypeAdapter<FieldDescriptor<?>> {

    private static final String ID = "id";
    private static final String LABEL = "label";
    private static final String TYPE = "type";
    private static final String COMPONENT_TYPE = "componentType";
    private static final String FIELD_TEMPLATE = "fieldTemplate";
    private static final String ORIGIN = "origin";
    
    private final Gson gson;
    
    private final FieldTypeMapper mapper = FieldTypeMapper.getInstance();

    public FieldDescriptorTypeAdapter(Gson gson) {
        this.gson = Preconditions.checkNotNull(gson);
    }

    @Override
    protected FieldDescriptor<?> readValue(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        String id = null;
        String label = null;
        Class<?> type = null;
        String componentTypeString = null;
        FieldTemplate<?> fieldTemplate = null;
        FieldDescriptor.Origin origin = null;

        JsonMapReader mapReader = JsonMapReader.create(gson, jsonReader);
        // Unknown keys fail with IllegalStateException, and a repeated key simply overwrites the
        // earlier value.
        while (mapReader.peekNextName() != null) {
            String nextName = mapReader.peekNextName();
            if (ID.equals(nextName)) {
                id = mapReader.readString(ID);
            } else if (LABEL.equals(nextName)) {
                label = mapReader.readString(LABEL);
            } else if (TYPE.equals(nextName)) {
                String typeString = mapReader.readString(TYPE);
                type = mapper.getJavaTypeFromTypeName(typeString);
            } else if (COMPONENT_TYPE.equals(nextName)) {
                componentTypeString = mapReader.readOptionalString(COMPONENT_TYPE);
            } else if (FIELD_TEMPLATE.equals(nextName)) {
                fieldTemplate = mapReader.readOptional(FIELD_TEMPLATE, FieldTemplate.class);
            } else if (ORIGIN.equals(nextName)) {
                origin = mapReader.<FieldDescriptor.Origin> readOptional(ORIGIN, FieldDescriptor.Origin.class);
            } else {
                throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
            }
        }

        // All three required fields are checked before any is used, so a single exception reports
        // every missing one.
        validateRequiredFields(id, label, type);
        
        ValueType<?> valueType;
        // With only a type, the descriptor gets ValueType.create of that class. With a component
        // type as well, it gets a multi-value type of the component class, and the class read from
        // "type" is required but not used.
        if (componentTypeString == null) {
            valueType = ValueType.create(Preconditions.checkNotNull(type));
        } else {
            Class<?> componentType = mapper.getJavaTypeFromTypeName(componentTypeString);
            valueType = ValueType.createMultiValueType(componentType);
        }
        
        // set origin attribute to default value if not defined
        origin = Optional.ofNullable(origin)
                .orElse(FieldDescriptor.Origin.collectionOf(FieldDescriptor.Origin.EntityType.ARTIFACT));

        jsonReader.endObject();
        // A missing fieldTemplate key leaves fieldTemplate null, and the descriptor is built
        // without a template.
        if (fieldTemplate == null) {
            return createFieldDescriptor(
                    Preconditions.checkNotNull(id),
                    Preconditions.checkNotNull(label),
                    valueType,
                    null,
                    origin);
        }
        return createFieldDescriptor(
                Preconditions.checkNotNull(id),
                Preconditions.checkNotNull(label),
                valueType,
                fieldTemplate,
                origin);
    }

    /**
     * Validates that required fields were set during deserialization.
     */
    private void validateRequiredFields(@Nullable String id, @Nullable String label, @Nullable Class<?> type) {
        // Messages accumulate. For example, with id and type missing the text reads: Missing
        // required field "id". Missing required field "type". It ends with a trailing space.
        String missingFieldExceptionMessage = "";
        if (id == null) {
            missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", ID);
        }
        if (label == null) {
            missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", LABEL);
        }
        if (type == null) {
            missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", TYPE);
        }
        
        if (!missingFieldExceptionMessage.isEmpty()) {
            throw new IllegalStateException(missingFieldExceptionMessage);
        }
    }

    /**
     * The ValueType and FieldTemplate arguments are cast to raw types so their wildcards fit the
     * builder's type parameter. The built descriptor is then cast unchecked to a FieldDescriptor
     * of whatever S the caller infers.
     */
    private <S> FieldDescriptor<S> createFieldDescriptor(String id, String label, ValueType<?> valueType, @Nullable FieldTemplate<?> fieldTemplate, FieldDescriptor.Origin origin) {
        return (FieldDescriptor<S>) FieldDescriptor.builder()
                           .identity(id)
                           .label(label)
                           .valueType((ValueType) valueType)
                           .withFieldTemplate((FieldTemplate) fieldTemplate)
                           .origin(origin)
                           .build();
    }

    @Override
    protected void writeValue(JsonWriter jsonWriter, FieldDescriptor<?> value) throws IOException {
        jsonWriter.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, jsonWriter);

        mapWriter.write(ID, value.getIdentity());
        mapWriter.write(LABEL, value.getLabel());
        
        ValueType<?> valueType = value.getValueType();
        
        // For a multi-value type this writes the container type's name, and the component's name
        // follows under componentType.
        mapWriter.write(TYPE, mapper.getTypeNameFromJavaType(valueType.getType()));
        if(!valueType.getComponentTypes().isEmpty()) {
            // getOnlyElement throws when there is more than one component type, and the checkState
            // rejects a component that has components of its own, since readValue rebuilds only
            // one level.
            ValueType<?> componentType = Iterables.getOnlyElement(valueType.getComponentTypes());
            Preconditions.checkState(componentType.getComponentTypes().isEmpty());
            mapWriter.write(COMPONENT_TYPE, mapper.getTypeNameFromJavaType(componentType.getType()));
        }
        
        FieldTemplate<?> fieldTemplate = value.getFieldTemplate().orElse(null);
        mapWriter.write(FIELD_TEMPLATE, FieldTemplate.class, fieldTemplate);
        // Writing the origin lets a reread descriptor keep it instead of falling back to the
        // artifact default.
        mapWriter.write(ORIGIN, FieldDescriptor.Origin.class, value.getOrigin());

        jsonWriter.endObject();
    }
}
