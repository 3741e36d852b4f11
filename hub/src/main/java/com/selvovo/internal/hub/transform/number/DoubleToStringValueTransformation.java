/*
 * Renders a Double as its Java string form and passes null through unchanged. It also offers a
 * reverse path from String back to a list of Doubles, built from
 * StringToDoubleValueTransformation.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.text.StringToDoubleValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DoubleToStringValueTransformation extends AbstractValueTransformation<Double, String> {

    public DoubleToStringValueTransformation() {
        super("double-to-string", "Double to String", ValueType.create(Double.class), ValueType.create(String.class));
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable Double value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // Double.toString prints plain decimals only for magnitudes from 10^-3 up to below 10^7,
        // so 1.5 becomes "1.5" but 10000000.0 becomes "1.0E7". The reverse parser must accept both
        // forms.
        return value.toString();
    }

    @Override
    public Optional<ValueTransformation<String, List<Double>>> getReverseTransformation() {
        // The reverse is assembled from this instance plus a fresh string parser, and its result
        // type is a list of Doubles rather than a single value.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToDoubleValueTransformation());
    }

}
