/*
 * Produces labelled values to append to a target list. Each source value is mapped through a
 * single-value copy transformation built from the configuration and formatter. The list-level work
 * is handed to ListAppendValueTransformer, with transformValues as its callback. The builder
 * creates instances from a configuration, and copy rebuilds a builder from the wrapped copy
 * transformation's formatter and configuration.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ListAppendValueTransformer;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToMultiValueWithLabelAppendValueTransformation
        extends ValueTransformation<List<ValueWithLabel>, List<ValueWithLabel>> {

    private static final String ID = "append-multi-value-with-label";
    private static final String LABEL = "Append";

    /**
     * Maps each value, and stores the configuration and formatter that getConfiguration and copy
     * read back.
     */
    private final ValueWithLabelToValueWithLabelCopyValueTransformation valueWithLabelCopyValueTransformation;

    private static ValueType<List<ValueWithLabel>> createValueType() {
        return ValueType.createMultiValueType(ValueWithLabel.class);
    }

    public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<ValueWithLabel>> builder(
            ValueMappingValueFormatter valueMappingValueFormatter) {
        return new ValueWithLabelMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, List<ValueWithLabel>>(
                ID, LABEL, createValueType(), createValueType(), valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, List<ValueWithLabel>> createTransformation(
                    ValueWithLabelMappingConfiguration configuration) {
                return new MultiValueWithLabelToMultiValueWithLabelAppendValueTransformation(configuration,
                        valueMappingValueFormatter);
            }

            @Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<ValueWithLabel>> newUnconfiguredBuilder() {
                return builder(valueMappingValueFormatter);
            }

        };
    }

    MultiValueWithLabelToMultiValueWithLabelAppendValueTransformation(ValueWithLabelMappingConfiguration configuration,
            ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ID, LABEL, createValueType(), createValueType());
        this.valueWithLabelCopyValueTransformation = new ValueWithLabelToValueWithLabelCopyValueTransformation(
                checkNotNull(configuration), valueMappingValueFormatter);
    }

    @Override
    public @Nullable List<ValueWithLabel> transform(ValueTransformationContext context,
            @Nullable List<ValueWithLabel> value) {
        // A new ListAppendValueTransformer is made on every call, and transformValues is passed as
        // the function it calls with the context and a source list.
        return new ListAppendValueTransformer<ValueWithLabel>().transform(context, value, this::transformValues);
    }

    private List<ValueWithLabel> transformValues(ValueTransformationContext context,
            @Nullable List<ValueWithLabel> sourceValues) {
        // With no source list, the single-value copy is still asked to map null; its result, if
        // not null, becomes the only element, otherwise the list is empty.
        if (sourceValues == null) {
            ValueWithLabel result = valueWithLabelCopyValueTransformation.transform(context, null);
            return result == null ? ImmutableList.of() : ImmutableList.of(result);
        }

        // An empty list takes this branch and yields an empty list without asking the copy about
        // null. Null results are dropped but duplicates are kept: [A, A] mapped to [A', A'] stays
        // two elements, unlike the set-based Copy variant.
        return sourceValues.stream()
                .map(v -> valueWithLabelCopyValueTransformation.transform(context, v))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    ValueWithLabelMappingConfiguration getConfiguration() {
        return valueWithLabelCopyValueTransformation.getConfiguration();
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, List<ValueWithLabel>> copy() {
        // Builds a builder from the same formatter and applies the same configuration.
        return builder(valueWithLabelCopyValueTransformation.getValueMappingValueFormatter())
                .configure(valueWithLabelCopyValueTransformation.getConfiguration());
    }
}
