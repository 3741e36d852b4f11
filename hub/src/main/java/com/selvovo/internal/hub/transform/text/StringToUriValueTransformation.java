/*
 * Parses a string into a URI. Null or whitespace-only input gives null; other input goes to
 * URI.create untrimmed, so surrounding spaces reach the parser and are rejected as illegal
 * characters. A parse failure becomes a ValidationException whose message quotes the input.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToUriValueTransformation extends AbstractValueTransformation<String, URI> {

    public StringToUriValueTransformation() {
        super("string-to-uri", "String to URL", ValueType.create(String.class), ValueType.create(URI.class));
    }

    @Override
    public @Nullable URI transform(ValueTransformationContext context, @Nullable String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        try {
            return URI.create(value);
        } catch (IllegalArgumentException e) {
            throw createInvalidUriException(value, e);
        }
    }

    private ValidationException createInvalidUriException(@Nullable String value, IllegalArgumentException e) {
        // The original IllegalArgumentException is attached as the cause, and the input value
        // fills the {0} placeholder.
        return ValidationStatus.builder().add("\"{0}\" is not a valid URI.", e, value).toException();
    }

}
