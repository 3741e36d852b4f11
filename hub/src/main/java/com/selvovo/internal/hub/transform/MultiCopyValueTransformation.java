/*
 * Copies a list-valued field from source to target as an immutable snapshot, for whatever list
 * type is passed in at construction. The constructor builds the id from the type's first component
 * type and then rejects any type whose cardinality is not LIST.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

public class MultiCopyValueTransformation<T> extends AbstractValueTransformation<List<T>, List<T>> {
    public MultiCopyValueTransformation(ValueType<List<T>> sourceType) {
        super(createId(sourceType), "Copy", sourceType, sourceType);
        // The check runs only after super(...) returns, so createId has already read the component
        // types by the time a non-list type is rejected with IllegalArgumentException.
        Preconditions.checkArgument(sourceType.getCardinality().equals(ValueType.Cardinality.LIST));
    }

    private static String createId(ValueType<?> sourceType) {
        // Example: a list type whose first component type is String gives the id
        // copy-multi-string, lower-cased with an English locale so the result does not vary by
        // default locale.
        return MessageFormat.format("copy-multi-{0}", ((ValueType<?>) sourceType.getComponentTypes().get(0)).getType()
                .getSimpleName().toLowerCase(Locale.ENGLISH));
    }

    @Override
    @Nullable
    public List<T> transform(ValueTransformationContext context, @Nullable List<T> value) throws ValidationException {
        // Null and empty input both give an empty immutable list, so the target never receives
        // null from this transformation.
        if (value == null || value.isEmpty()) {
            return ImmutableList.of();
        }
        return ImmutableList.copyOf(value);
    }
}
