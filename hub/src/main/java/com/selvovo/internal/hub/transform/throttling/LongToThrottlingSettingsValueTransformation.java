/*
 * Spring component that converts a Long into ThrottlingSettings. It passes null through and raises
 * a ValidationException for values outside the range from zero to Integer.MAX_VALUE.
 */
package com.selvovo.internal.hub.transform.throttling;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class LongToThrottlingSettingsValueTransformation
        extends AbstractValueTransformation<Long, ThrottlingSettings> {

    LongToThrottlingSettingsValueTransformation() {
        super("long-to-throttling-settings", "Copy", ValueType.create(Long.class),
                ValueType.create(ThrottlingSettings.class));
    }

    @Override
    @Nullable
    public ThrottlingSettings transform(ValueTransformationContext context, @Nullable Long value)
            throws ValidationException {
        if (value == null) {
            return null;
        }

        // Values below zero fail validation; zero itself reaches ThrottlingSettings.create.
        if (value < 0) {
            throw createValidationException("Throttling Settings must be greater than 0.");
        }

        // The rate is stored as an int, so values such as 2147483648 are rejected before the
        // narrowing intValue() call.
        if (value > Integer.MAX_VALUE) {
            throw createValidationException(
                    MessageFormat.format("Throttling Settings cannot be greater than {0}.", Integer.MAX_VALUE));
        }

        return ThrottlingSettings.create(value.intValue());
    }

    private ValidationException createValidationException(String message) {
        // Builds a one-message validation status and throws its exception from here; the
        // ValidationException return type only lets callers write throw in front of the call.
        throw ValidationStatus.builder().add(message).toException();
    }
}
