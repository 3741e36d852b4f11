/*
 * Turns a single ValueWithLabel into a list of them by delegating to a ListAppendValueTransformer.
 * Its per-value function runs an inner ValueWithLabelToValueWithLabelCopyValueTransformation and
 * wraps that result in a list. The inner copy transformation is the only state. getConfiguration
 * and copy read the configuration and formatter back from it, so a copied builder gets the same
 * formatter.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ListAppendValueTransformer;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ValueWithLabelToMultiValueWithLabelAppendValueTransformation
        extends ValueTransformation<ValueWithLabel, List<ValueWithLabel>> {
    private static final String ID = "append-value-with-label-to-multi-value-with-label";
    private static final String LABEL = "Append";

    /**
     * Created in the constructor from the null-checked configuration; it does the label mapping,
     * and the exception it throws for an unmapped value propagates out of transform.
     */
    private final ValueWithLabelToValueWithLabelCopyValueTransformation valueWithLabelCopyValueTransformation;

    public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<ValueWithLabel>> builder(
            ValueMappingValueFormatter valueMappingValueFormatter) {
        return new ValueWithLabelMappingConfigurationValueTransformationBuilder<ValueWithLabel, List<ValueWithLabel>>(
                ID, LABEL, ValueType.create(ValueWithLabel.class),
                ValueType.createMultiValueType(ValueWithLabel.class), valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<ValueWithLabel, List<ValueWithLabel>> createTransformation(
                    ValueWithLabelMappingConfiguration configuration) {
                return new ValueWithLabelToMultiValueWithLabelAppendValueTransformation(configuration,
                        valueMappingValueFormatter);
            }

            @Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<ValueWithLabel>> newUnconfiguredBuilder() {
                return ValueWithLabelToMultiValueWithLabelAppendValueTransformation
                        .builder(valueMappingValueFormatter);
            }
        };
    }

    ValueWithLabelToMultiValueWithLabelAppendValueTransformation(
            ValueWithLabelMappingConfiguration configuration,
            ValueMappingValueFormatter valueMappingValueFormatter) {
        // The input type is a single ValueWithLabel and the output a multi-value type of the same
        // class, matching the types the builder declares.
        super(ID, LABEL, ValueType.create(ValueWithLabel.class),
                ValueType.createMultiValueType(ValueWithLabel.class));
        valueWithLabelCopyValueTransformation = new ValueWithLabelToValueWithLabelCopyValueTransformation(
                Preconditions.checkNotNull(configuration), valueMappingValueFormatter);
    }

    @Override
    @Nullable
    public List<ValueWithLabel> transform(ValueTransformationContext context, @Nullable ValueWithLabel value) {
        // The lambda turns a null copy result, which the copy transformation returns when a
        // mapping has no target, into an empty list. Any other result becomes a one-element list;
        // for example, an input mapped to the option labelled "Red" yields a list holding just
        // that option.
        return new ListAppendValueTransformer<ValueWithLabel>().transform(context, value,
                (c, v) -> Optional.ofNullable(valueWithLabelCopyValueTransformation.transform(c, v))
                        .map(ImmutableList::of).orElseGet(ImmutableList::of));
    }

    ValueWithLabelMappingConfiguration getConfiguration() {
        return valueWithLabelCopyValueTransformation.getConfiguration();
    }

    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, List<ValueWithLabel>> copy() {
        // Formatter and configuration come from the inner transformation, because this class
        // stores neither of them itself.
        return builder(valueWithLabelCopyValueTransformation.getValueMappingValueFormatter())
                .configure(valueWithLabelCopyValueTransformation.getConfiguration());
    }
}
