/*
 * Converts a boolean to "true" or "false" via toString, while null stays null. The reverse pairs
 * this transformation with StringToBooleanValueTransformation through ReverseTransformations,
 * giving a transformation from String to a list of booleans.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.StringToBooleanValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class BooleanToStringValueTransformation extends AbstractValueTransformation<Boolean, String> {

    public BooleanToStringValueTransformation() {
        super("boolean-to-string", "Boolean to String", ValueType.create(Boolean.class), ValueType.create(String.class));
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable Boolean value)
            throws ValidationException {
        // Returning early keeps null from becoming a NullPointerException on toString.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    @Override
    public Optional<ValueTransformation<String, List<Boolean>>> getReverseTransformation() {
        // The reverse parses strings with a fresh StringToBooleanValueTransformation.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToBooleanValueTransformation());
    }

}
