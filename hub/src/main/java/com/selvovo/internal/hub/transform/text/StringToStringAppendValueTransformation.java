/*
 * Appends a string to the target's current string value. When either side is null or empty the
 * other is returned unchanged, so null plus "x" gives "x" and "a" plus null gives "a". When both
 * are present they are joined with ", " if the field carries the NO_LINE_BREAKS constraint and
 * with a newline otherwise, so "a" and "b" give "a, b" or "a\nb".
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Joiner;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToStringAppendValueTransformation extends AbstractValueTransformation<String, String> {

    public StringToStringAppendValueTransformation() {
        super("string-to-string-append", "Append (String)", ValueType.create(String.class),
                ValueType.create(String.class));
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable String value)
            throws ValidationException {

        // An absent target or null original value lets the new value pass through unchanged,
        // including null.
        String originalValue = (String) context.getTarget().map(EntityContext::getOriginalValue).orElse(null);
        if (originalValue == null || originalValue.isEmpty()) {
            return value;
        } else if (value == null || value.isEmpty()) {
            return originalValue;
        } else {
            String seperator;
            if (hasNoLineBreaksConstraint(context)) {
                seperator = ", ";
            } else {
                seperator = "\n";
            }
            return Joiner.on(seperator).join(originalValue, value);
        }
    }

    private boolean hasNoLineBreaksConstraint(ValueTransformationContext context) {
        // A missing target or field is treated as having no NO_LINE_BREAKS constraint, so the
        // newline separator is used.
        return context.getTarget().flatMap(EntityContext::getField).map(Field::getConstraints)
                .map(c -> c.hasConstraint(StringFieldConstraints.NO_LINE_BREAKS)).orElse(false);
    }

}
