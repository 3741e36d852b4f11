/*
 * Keeps a fixed registry that maps display type names to value types and, for every entry except
 * the multi-value String type, a template field builder. The map is built once when the object is
 * created; each builder is turned into a throwaway field so its value type, and usually its name,
 * can be derived. Lookups run both ways: from a name to its value type or to a fresh copy of its
 * builder, and from a field or value type back to its names, with Date Time sorted before Date.
 */
package com.selvovo.internal.hub.type;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.getOnlyElement;
import static com.selvovo.artifacts.spi.schema.Fields.*;
import static java.util.stream.Collectors.toList;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class DefaultValueTypeService implements ValueTypeService {

    /**
     * Both names get special handling: getTypeName picks one of them for any field of class Date,
     * and typeNameComparator puts Date Time before Date.
     */
    private static final String DATE_TIME = "Date Time";
    private static final String DATE = "Date";

    /**
     * Pairs a registered name with its value type and an optional template builder; callers
     * receive copies of the template, never the template itself.
     */
    private static class FieldType {
        private final String typeName;
        private final ValueType<?> valueType;
        private final Optional<FieldBuilder<?, ?>> fieldBuilder;

        FieldType(String typeName, ValueType<?> valueType, Optional<FieldBuilder<?, ?>> fieldBuilder) {
            this.typeName = checkNotNull(typeName);
            this.valueType = checkNotNull(valueType);
            this.fieldBuilder = checkNotNull(fieldBuilder);
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * Without a builder, Optional.get throws NoSuchElementException, so newFieldBuilder checks
         * hasFieldBuilder first.
         */
        public FieldBuilder<?, ?> newFieldBuilder() {
            // return a copy so that we can't corrupt state
            return fieldBuilder.get().copy();
        }

        public ValueType<?> getValueType() {
            return valueType;
        }

        public boolean hasFieldBuilder() {
            return fieldBuilder.isPresent();
        }
    }

    /**
     * Built as the object is created, so a duplicate type name makes construction fail:
     * ImmutableMap.Builder.build throws on repeated keys.
     */
    private final Map<String, FieldType> fieldTypeByTypeName = createFieldTypeByTypeName();

    @Override
    public List<String> listTypeNames() {
        // For keys Date, Date Time and Boolean the result would be Boolean, Date Time, Date.
        return fieldTypeByTypeName.keySet().stream().sorted(typeNameComparator()).collect(toList());
    }

    @Override
    public String getTypeName(Field<?> field) {
        checkNotNull(field, "Must provide a field");
        // Date fields are resolved here and not through value types: a PRECISION constraint of
        // DAYS gives Date, and any other precision, or none, gives Date Time.
        if (field.getType() == Date.class) {
            FieldConstraints constraints = field.getConstraints();
            if (constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
                    && (constraints.getConfiguration(DateTimeFieldConstraints.PRECISION)).getPrecision() == TimeUnit.DAYS) {
                return DATE;
            }
            return DATE_TIME;
        }

        // getOnlyElement throws IllegalArgumentException if two registered names share the field's
        // value type; an unregistered type still yields one name.
        return getOnlyElement(getTypeNames(ValueType.create(field)));
    }

    @Override
    public List<String> getTypeNames(ValueType<?> valueType) {
        checkNotNull(valueType, "Must provide a valueType");
        // Scans every entry, since the map is keyed by name and not by value type.
        List<String> names = fieldTypeByTypeName
                .values()
                .stream()
                .filter(fieldType -> fieldType.getValueType().equals(valueType))
                .map(fieldType -> fieldType.getTypeName())
                .distinct().sorted(typeNameComparator()).collect(toList());
        // An unregistered value type falls back to its own getName, so the list is never empty.
        if (names.isEmpty()) {
            return ImmutableList.of(valueType.getName());
        }
        return names;
    }

    @Override
    public ValueType<?> getValueType(String typeName) throws IllegalArgumentException {
        return getFieldType(typeName).getValueType();
    }

    @Override
    public FieldBuilder<?, ?> newFieldBuilder(String typeName) throws IllegalArgumentException {
        // For an unknown name, getFieldType throws IllegalArgumentException; for an entry without
        // a builder, this check fails with the formatted message.
        checkArgument(getFieldType(typeName).hasFieldBuilder(),
                MessageFormat.format("There is no field builder for field {0}", typeName));
        return getFieldType(typeName).newFieldBuilder();
    }

    private Map<String, FieldType> createFieldTypeByTypeName() {
        ImmutableMap.Builder<String, FieldType> builder = ImmutableMap.builder();
        register(builder, newStringField().withLineBreaks());
        register(builder, newValueWithLabelField());
        register(builder, newArtifactLinkField());
        register(builder, newAttachmentsField());
        register(builder, newBooleanField());
        register(builder, newContainerLinkField());
        register(builder, newUnmappedCommentsField());
        // Registered under the explicit name Date, matching what getTypeName returns, instead of
        // the name derived from its value type.
        register(builder, DATE, Fields.newDateField());
        register(builder, newDateTimeField());
        register(builder, newDoubleField());
        register(builder, newDurationField());
        register(builder, newFileField());
        register(builder, newLongField());
        register(builder, newMultiContainerLinkField());
        register(builder, newMultiPersonHandleField());
        register(builder, newMultiValueArtifactLinkField());
        register(builder, newMultiValueWithLabelField());
        register(builder, newPersonHandleField());
        register(builder, newProxySettingsField());
        register(builder, newThrottlingSettingsField());
        register(builder, newUriField());
        register(builder, newRevisionField());
        register(builder, newRichTextField().mediaType(MediaType.TEXT_HTML));
        register(builder, newWebLinksField());
        register(builder, newWorklogsField());
        // The only entry without a builder, so newFieldBuilder rejects its name while getValueType
        // still works.
        register(builder, ValueType.createMultiValueType(String.class));
        register(builder, newTestStepsField());
        register(builder, newTestParametersField());
        return builder.build();
    }

    private void register(ImmutableMap.Builder<String, FieldType> builder, FieldBuilder<?, ?> fieldBuilder) {
        // The builder is copied before identity and label are set, so the stored template stays
        // untouched; the placeholder id and label only let create() build a field from which the
        // value type is derived.
        Field<?> field = fieldBuilder.copy().identity("id").label("label").create();
        ValueType<?> valueType = ValueType.create(field);
        register(builder, valueType.getName(), valueType, fieldBuilder);
    }

    private void register(ImmutableMap.Builder<String, FieldType> builder, String typeName,
            FieldBuilder<?, ?> fieldBuilder) {
        Field<?> field = fieldBuilder.copy().identity("id").label("label").create();
        ValueType<?> valueType = ValueType.create(field);
        register(builder, typeName, valueType, fieldBuilder);
    }

    private void register(ImmutableMap.Builder<String, FieldType> builder, String typeName, ValueType<?> valueType,
            FieldBuilder<?, ?> fieldBuilder) {
        FieldType fieldType = new FieldType(typeName, valueType, Optional.of(fieldBuilder));
        builder.put(typeName, fieldType);
    }

    private FieldType getFieldType(String typeName) {
        checkNotNull(typeName, "Must provide a typeName");
        FieldType fieldType = fieldTypeByTypeName.get(typeName);
        // Unknown names fail here with IllegalArgumentException, so the following checkNotNull
        // cannot fail and only yields a non-null type.
        checkArgument(fieldType != null, "Unrecognized typeName %s", typeName);
        return checkNotNull(fieldType);
    }

    private void register(ImmutableMap.Builder<String, FieldType> builder, ValueType<?> valueType) {
        String typeName = valueType.getName();
        FieldType fieldType = new FieldType(typeName, valueType, Optional.empty());
        builder.put(typeName, fieldType);
    }

    private Comparator<String> typeNameComparator() {
        // Only the Date Time and Date pair is special-cased; any other pair, including either of
        // them against a third name, uses String.compareTo.
        return (a, b) -> {
            if (a.equals(DATE_TIME) && b.equals(DATE)) {
                return -1;
            }
            if (a.equals(DATE) && b.equals(DATE_TIME)) {
                return 1;
            }
            return a.compareTo(b);
        };
    }

}
