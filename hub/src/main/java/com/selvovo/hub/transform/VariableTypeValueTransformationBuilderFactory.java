/*
 * Base for factories that make value transformation builders for a source and target value type.
 * Subclasses say which types they accept and build the builder, while create checks both types
 * before passing them on.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.hub.type.ValueType;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class VariableTypeValueTransformationBuilderFactory<C> {
    @Getter
    @NonNull
    private final String id;

    public final <S, T> ValueTransformationBuilder<C, S, T> create(ValueType<S> sourceType, ValueType<T> targetType) {
        // Throws IllegalArgumentException when either type is unsupported, so createBuilder only
        // sees pairs that passed both checks.
        Preconditions.checkArgument(supportsSourceType(sourceType));
        Preconditions.checkArgument(supportsTargetType(targetType));
        return createBuilder(sourceType, targetType);
    }

    protected abstract <S, T> ValueTransformationBuilder<C, S, T> createBuilder(ValueType<S> sourceType,
            ValueType<T> targetType);

    protected abstract boolean supportsSourceType(ValueType<?> sourceType);

    protected abstract boolean supportsTargetType(ValueType<?> targetType);

    public boolean supportsTypes(ValueType<?> sourceType, ValueType<?> targetType) {
        return supportsSourceType(sourceType) && supportsTargetType(targetType);
    }

}
