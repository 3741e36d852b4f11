/*
 * Widens an Integer to a Long and passes null through unchanged. No reverse transformation is
 * declared here.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class IntegerToLongValueTransformation extends AbstractValueTransformation<Integer, Long> {

    public IntegerToLongValueTransformation() {
        // The trailing comments label the super arguments: the id and display label strings, then
        // the source and target value types.
        super("integer-to-long", "Integer to Long", // ID
                ValueType.create(Integer.class), // Source
                ValueType.create(Long.class) // Target
        );
    }

    @Override
    public @Nullable Long transform(ValueTransformationContext context, @Nullable Integer value) {
        if (value == null) {
            return null;
        }
        // Widening from int to long is always exact, so no value can overflow or lose precision
        // here.
        return value.longValue();
    }

}
