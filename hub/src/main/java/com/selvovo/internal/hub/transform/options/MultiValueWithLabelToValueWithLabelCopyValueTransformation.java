/*
 * Reduces a list of labelled values to one labelled value. The inherited getOnlyElement picks the
 * element, and a single-value copy transformation built from the configuration and formatter maps
 * it. The builder declares a multi-value source type and a single-value target type, and creates
 * instances from a configuration; copy rebuilds it from the stored formatter and configuration.
 * getReverseTransformation supplies a reverse transformation from one value back to a list of
 * lists, built from the same configuration and formatter.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToValueWithLabelCopyValueTransformation
        extends MultiValueToSingleValueCopyTransformation<ValueWithLabel, ValueWithLabel> {

    private static final String ID = "multi-value-with-label-to-value-with-label";
    private static final String LABEL = "Copy";

    /**
     * Maps the chosen element, and keeps the configuration and formatter that copy,
     * getConfiguration and the reverse transformation read.
     */
    private final ValueWithLabelToValueWithLabelCopyValueTransformation valueWithLabelCopyValueTransformation;

    public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, ValueWithLabel> builder(
            ValueMappingValueFormatter valueMappingValueFormatter) {
        return new ValueWithLabelMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, ValueWithLabel>(
                ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.create(ValueWithLabel.class),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, ValueWithLabel> createTransformation(
                    ValueWithLabelMappingConfiguration configuration) {
                return new MultiValueWithLabelToValueWithLabelCopyValueTransformation(configuration,
                        valueMappingValueFormatter);
            }

            @Override
            protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, List<ValueWithLabel>, ValueWithLabel> newUnconfiguredBuilder() {
                return builder(valueMappingValueFormatter);
            }

        };
    }

    MultiValueWithLabelToValueWithLabelCopyValueTransformation(ValueWithLabelMappingConfiguration configuration,
            ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.create(ValueWithLabel.class));
        this.valueWithLabelCopyValueTransformation = new ValueWithLabelToValueWithLabelCopyValueTransformation(
                checkNotNull(configuration), valueMappingValueFormatter);
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, ValueWithLabel> copy() {
        // Uses getConfiguration, which reads from the copy transformation, so the new builder
        // carries the same configuration.
        return builder(valueWithLabelCopyValueTransformation.getValueMappingValueFormatter())
                .configure(getConfiguration());
    }

    @Override
    public @Nullable ValueWithLabel transform(ValueTransformationContext context,
            @Nullable List<ValueWithLabel> value) throws ValidationException {
        // A null list returns null directly, without asking the copy transformation what null maps
        // to, unlike the list-to-list copy and append variants.
        if (value == null) {
            return null;
        }
        // getOnlyElement receives the context along with the list, and the single-value copy maps
        // its result rather than the list.
        return valueWithLabelCopyValueTransformation.transform(context, getOnlyElement(value, context));
    }

    @Override
    public Optional<ValueTransformation<ValueWithLabel, List<List<ValueWithLabel>>>> getReverseTransformation() {
        // The reverse takes this transformation's target type, one labelled value, as its source
        // and yields a list of labelled-value lists.
        return Optional.<ValueTransformation<ValueWithLabel, List<List<ValueWithLabel>>>> of(
                new ReverseMultiValueWithLabelToValueWithLabelCopyValueTransformation(getConfiguration(),
                        valueWithLabelCopyValueTransformation.getValueMappingValueFormatter()));
    }

    ValueWithLabelMappingConfiguration getConfiguration() {
        return valueWithLabelCopyValueTransformation.getConfiguration();
    }

}
