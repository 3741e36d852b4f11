/*
 * Maps a list of labelled values to a new list through a single-value copy transformation,
 * removing duplicates and keeping first-seen order. transform picks one of two helpers,
 * addTransformedValues for a non-empty list and addOptionalEmptyValue for null or empty input, and
 * both add into the same LinkedHashSet. The result is an immutable list, never null.
 * getReverseTransformation pairs this mapping with a reverse transformation built from the same
 * configuration and formatter.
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

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToMultiValueWithLabelCopyValueTransformation
        extends ValueTransformation<List<ValueWithLabel>, List<ValueWithLabel>> {

    private static final String ID = "copy-multi-value-with-label";
    private static final String LABEL = "Copy";

    /**
     * Maps each value, and holds the configuration and formatter used by getConfiguration, copy
     * and the reverse transformation.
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
                return new MultiValueWithLabelToMultiValueWithLabelCopyValueTransformation(configuration,
                        valueMappingValueFormatter);
            }

            @Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, List<ValueWithLabel>> newUnconfiguredBuilder() {
                return builder(valueMappingValueFormatter);
            }

        };
    }

    MultiValueWithLabelToMultiValueWithLabelCopyValueTransformation(ValueWithLabelMappingConfiguration configuration,
            ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ID, LABEL, createValueType(), createValueType());
        this.valueWithLabelCopyValueTransformation = new ValueWithLabelToValueWithLabelCopyValueTransformation(
                checkNotNull(configuration), valueMappingValueFormatter);
    }

    @Override
    public @Nullable List<ValueWithLabel> transform(ValueTransformationContext context,
            @Nullable List<ValueWithLabel> value) {
        // The LinkedHashSet drops any value equal to one already added while keeping insertion
        // order: [A, B, A] mapped to [A', B', A'] gives [A', B'].
        final Set<ValueWithLabel> builder = new LinkedHashSet<>();
        // Null and empty lists are handled the same way: both ask the copy transformation what a
        // missing value maps to.
        if (value != null && !value.isEmpty()) {
            addTransformedValues(builder, context, value);
        } else {
            addOptionalEmptyValue(builder, context);
        }
        // Copies the set into an immutable list, so callers cannot change the returned list.
        return ImmutableList.copyOf(builder);
    }

    @Override
    public Optional<ValueTransformation<List<ValueWithLabel>, List<List<ValueWithLabel>>>> getReverseTransformation() {
        // The reverse maps one labelled-value list back to a list of such lists, and is built from
        // this instance's configuration and formatter.
        return Optional.<ValueTransformation<List<ValueWithLabel>, List<List<ValueWithLabel>>>> of(
                new ReverseMultiValueWithLabelToMultiValueWithLabelCopyValueTransformation(getConfiguration(),
                        valueWithLabelCopyValueTransformation.getValueMappingValueFormatter()));
    }

    private void addTransformedValues(Set<ValueWithLabel> builder, ValueTransformationContext context,
            List<ValueWithLabel> sourceValues) {
        // Values the copy maps to null are skipped, so the result may be shorter than the input,
        // or empty.
        for (ValueWithLabel sourceValue : sourceValues) {
            ValueWithLabel targetValue = valueWithLabelCopyValueTransformation.transform(context, sourceValue);
            if (targetValue != null) {
                builder.add(targetValue);
            }
        }
    }

    private void addOptionalEmptyValue(Set<ValueWithLabel> builder, ValueTransformationContext context) {
        // The copy is called with null; a non-null result becomes the only element, otherwise the
        // set stays empty.
        ValueWithLabel result = valueWithLabelCopyValueTransformation.transform(context, null);
        if (result != null) {
            builder.add(result);
        }
    }

    ValueWithLabelMappingConfiguration getConfiguration() {
        return valueWithLabelCopyValueTransformation.getConfiguration();
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, List<ValueWithLabel>> copy() {
        return builder(valueWithLabelCopyValueTransformation.getValueMappingValueFormatter())
                .configure(valueWithLabelCopyValueTransformation.getConfiguration());
    }
}
