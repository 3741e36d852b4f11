/*
 * Lifts a single-value transformation into one whose result is a list of zero or one element. The
 * wrapped transformation runs on the input, and its result becomes the only element, or an empty
 * list when it returns null. The source type comes from the wrapped transformation, and the target
 * type is a list of the wrapped target's type.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SingleToMultiValueTransformation<S, T> extends AbstractValueTransformation<S, List<T>> {

    private final ValueTransformation<S, T> singleValueTransformation;

    public SingleToMultiValueTransformation(String id, String label,
            ValueTransformation<S, T> singleValueTransformation) {
        // checkNotNull runs before getSourceType, so a null wrapped transformation fails with
        // NullPointerException at construction instead of deeper in the call chain.
        super(id, label, Preconditions.checkNotNull(singleValueTransformation).getSourceType(), ValueType
                .createMultiValueType(singleValueTransformation.getTargetType().getType()));
        this.singleValueTransformation = singleValueTransformation;
    }

    @Override
    @Nullable
    public List<T> transform(ValueTransformationContext context, @Nullable S value) throws ValidationException {

        T transformedValue = singleValueTransformation.transform(context, value);
        // A null result maps to an empty list; ImmutableList.of would reject a null element.
        if (transformedValue == null) {
            return ImmutableList.of();
        }
        return ImmutableList.of(transformedValue);
    }

    /**
     * Exposes the wrapped transformation so callers can reach the single-value logic behind the
     * list result.
     */
    public ValueTransformation<S, T> getSingleValueTransformation() {
        return singleValueTransformation;
    }
}
