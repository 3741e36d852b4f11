/*
 * Widens a Float to a Double and passes null through unchanged.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class FloatToDoubleValueTransformation extends AbstractValueTransformation<Float, Double> {

    public FloatToDoubleValueTransformation() {
        super("float-to-double", "Float to Double", ValueType.create(Float.class), ValueType.create(Double.class));
    }

    @Override
    public @Nullable Double transform(ValueTransformationContext context, @Nullable Float value) {
        if (value == null) {
            return null;
        }
        // The widening is exact for the float's binary value but exposes its imprecision: 0.1f
        // becomes 0.10000000149011612, not 0.1.
        return value.doubleValue();
    }

}
