/*
 * A pair of source and target value types stored under type-configuration, so that a variable-type
 * transform can be rebuilt by its factory for the same types.
 */
package com.selvovo.internal.hub.transform.serialization;

import com.selvovo.hub.type.ValueType;

class VariableTypeValueTransformationTypeConfiguration {
    private final ValueType<?> sourceType;
    private final ValueType<?> targetType;

    public ValueType<?> getSourceType() {
        return sourceType;
    }

    public ValueType<?> getTargetType() {
        return targetType;
    }

    public VariableTypeValueTransformationTypeConfiguration(ValueType<?> sourceType, ValueType<?> targetType) {
        this.sourceType = sourceType;
        this.targetType = targetType;
    }
}
