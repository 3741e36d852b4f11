/*
 * Converts a Long to a Double and passes null through unchanged. No reverse transformation is
 * declared.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class LongToDoubleValueTransformation extends AbstractValueTransformation<Long, Double> {

    public LongToDoubleValueTransformation() {
        super("long-to-double", "Long to Double", ValueType.create(Long.class), ValueType.create(Double.class));
    }

    @Override
    public @Nullable Double transform(ValueTransformationContext context, @Nullable Long value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // A double holds exact integers only up to 2^53, so larger longs round: 9007199254740993
        // becomes 9007199254740992.0.
        return value.doubleValue();
    }

}
