/*
 * Base builder for transformations whose configuration maps string source values to artifact
 * handles. Subclasses fix the source and target types and supply the concrete transformation.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

abstract class ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<S, T>
        extends
        ValueMappingConfigurationValueTransformationBuilder<String, ValueToArtifactHandleMappingConfiguration.ValueToArtifactHandleMapping, ValueToArtifactHandleMappingConfiguration, S, T> {

    protected ValueToArtifactHandleMappingConfigurationValueTransformationBuilder(String id, String label,
            ValueType<S> sourceType, ValueType<T> targetType, ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ValueToArtifactHandleMappingConfiguration.class, id, label, sourceType, targetType,
                valueMappingValueFormatter);
    }

    @Override
    protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
        // A fresh configuration starts with an empty mapping list, the boolean flag set to false
        // and an empty optional.
        return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
    }

    @Override
    protected String getLabel(@Nullable String value) {
        // Source values are labelled with the shared formatter, so a null value is shown as
        // "Empty".
        return getValueMappingValueFormatter().format(value);
    }
}
