/*
 * Base builder for transformations whose configuration maps string labels to value-with-label
 * targets. It supplies the shared default configuration and the labelling of source values.
 * Subclasses must still build the concrete transformation and a fresh unconfigured builder.
 */
package com.selvovo.internal.hub.transform.options;

import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMapping;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

abstract class ValueWithLabelMappingConfigurationValueTransformationBuilder<S, T>
        extends
        ValueMappingConfigurationValueTransformationBuilder<String, ValueWithLabelMapping, ValueWithLabelMappingConfiguration, S, T> {

    public ValueWithLabelMappingConfigurationValueTransformationBuilder(String id, String label,
            ValueType<S> sourceType, ValueType<T> targetType, ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ValueWithLabelMappingConfiguration.class, id, label, sourceType, targetType, valueMappingValueFormatter);
    }

    @Override
    protected ValueWithLabelMappingConfiguration defaultConfiguration() {
        // The default comes from the value-with-label copy transformation's static factory, so
        // these builders start from the same configuration.
        return ValueWithLabelToValueWithLabelCopyValueTransformation.defaultConfiguration();
    }

    @Override
    protected String getLabel(@Nullable String value) {
        // Null source values are labelled "Empty" by the shared formatter.
        return getValueMappingValueFormatter().format(value);
    }

    /**
     * This hook is redeclared abstract with the narrowed configuration type, so each subclass
     * builds its transformation from a value-with-label mapping configuration.
     */
    @Override
    protected abstract ValueTransformation<S, T> createTransformation(ValueWithLabelMappingConfiguration configuration);

    /**
     * Must return a builder that carries no configuration.
     */
    @Override
    protected abstract ValueTransformationBuilder<ValueWithLabelMappingConfiguration, S, T> newUnconfiguredBuilder();
}
