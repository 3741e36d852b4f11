/*
 * Maps a single ValueWithLabel to a list of ValueWithLabel by passing a
 * ValueWithLabelToValueWithLabelCopyValueTransformation to the SingleToMultiValueTransformation
 * base, and offers a reverse transformation over the list form. The configuration and formatter
 * are stored alongside the wrapped transformation so that copy and getReverseTransformation can
 * rebuild from them.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;

import java.util.List;
import java.util.Optional;

public class ValueWithLabelToMultiValueWithLabelCopyValueTransformation
extends SingleToMultiValueTransformation<ValueWithLabel, ValueWithLabel> {
private static final String ID = "value-with-label-to-multi-value-with-label";
private static final String LABEL = "Copy";

/**
 * Kept so copy and the reverse transformation can be rebuilt; the wrapped copy transformation
 * holds its own references to the same objects.
 */
private final ValueWithLabelMappingConfiguration configuration;
private final ValueMappingValueFormatter valueMappingValueFormatter;

public static ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<ValueWithLabel>> builder(
        ValueMappingValueFormatter valueMappingValueFormatter) {
    return new ValueWithLabelMappingConfigurationValueTransformationBuilder<ValueWithLabel, List<ValueWithLabel>>(
            ID, LABEL, ValueType.create(ValueWithLabel.class),
            ValueType.createMultiValueType(ValueWithLabel.class), valueMappingValueFormatter) {

        @Override
        protected ValueTransformation<ValueWithLabel, List<ValueWithLabel>> createTransformation(
                ValueWithLabelMappingConfiguration configuration) {
            return new ValueWithLabelToMultiValueWithLabelCopyValueTransformation(configuration,
                    valueMappingValueFormatter);
        }

        @Override
        protected ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, List<ValueWithLabel>> newUnconfiguredBuilder() {
            return ValueWithLabelToMultiValueWithLabelCopyValueTransformation.builder(valueMappingValueFormatter);
        }
    };
}

ValueWithLabelToMultiValueWithLabelCopyValueTransformation(ValueWithLabelMappingConfiguration configuration,
        ValueMappingValueFormatter valueMappingValueFormatter) {
    // The configuration is checked here for the wrapped transformation and again below for the
    // field, because the wrapped instance must be built in super before this object's fields can
    // be set.
    super(ID, LABEL, new ValueWithLabelToValueWithLabelCopyValueTransformation(
            Preconditions.checkNotNull(configuration), valueMappingValueFormatter));
    this.configuration = Preconditions.checkNotNull(configuration);
    this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
}

ValueWithLabelMappingConfiguration getConfiguration() {
    return configuration;
}

@Override
public ValueTransformationBuilder<?, ValueWithLabel, List<ValueWithLabel>> copy() {
    // Returns a builder configured with the same configuration and formatter, so it creates an
    // equivalent transformation.
    return builder(valueMappingValueFormatter).configure(configuration);
}

@Override
public Optional<ValueTransformation<List<ValueWithLabel>, List<ValueWithLabel>>> getReverseTransformation() {
    // Each call returns a new reverse transformation built from the same configuration and
    // formatter as this one.
    return Optional
            .of(new ReverseValueWithLabelToMultiValueWithLabelCopyValueTransformation(configuration,
                    valueMappingValueFormatter));
}
}
