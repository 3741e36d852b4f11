/*
 * Renders a Long as decimal text and passes null through unchanged. It also offers a reverse path
 * from String to a list of Longs, built from StringToLongValueTransformation.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.text.StringToLongValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class LongToStringValueTransformation extends AbstractValueTransformation<Long, String> {

    public LongToStringValueTransformation() {
        super("long-to-string", "Long to String", ValueType.create(Long.class), ValueType.create(String.class));
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable Long value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // Long.toString writes base-10 digits with a leading minus and no grouping, so -1234
        // becomes "-1234", which a plain long parser can read back.
        return value.toString();
    }

    @Override
    public Optional<ValueTransformation<String, List<Long>>> getReverseTransformation() {
        // The reverse is assembled from this instance plus a fresh string parser, and yields a
        // list of Longs.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToLongValueTransformation());
    }

}
