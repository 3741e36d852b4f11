/*
 * Converts a Double to a Long by truncating it with longValue, and passes null through unchanged.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DoubleToLongValueTransformation extends AbstractValueTransformation<Double, Long> {

    public DoubleToLongValueTransformation() {
        super("double-to-long", "Double to Long (Truncating)", ValueType.create(Double.class), ValueType
                .create(Long.class));
    }

    @Override
    public @Nullable Long transform(ValueTransformationContext context, @Nullable Double value) {
        if (value == null) {
            return null;
        }
        // The narrowing conversion drops the fraction toward zero, so 2.9 becomes 2 and -2.9
        // becomes -2. NaN yields 0, and values outside the long range clamp to Long.MIN_VALUE or
        // Long.MAX_VALUE.
        return value.longValue();
    }

}
