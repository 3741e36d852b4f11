/*
 * Interprets a Long as a number of milliseconds and wraps it in a Duration, passing null through
 * unchanged. It also offers a reverse path from Duration back to a list of Longs, built from
 * DurationToLongValueTransformation.
 */
package com.selvovo.internal.hub.transform.number;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.duration.DurationToLongValueTransformation;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class LongToDurationValueTransformation extends AbstractValueTransformation<Long, Duration> {

    public LongToDurationValueTransformation() {
        super("long-to-duration-milliseconds", "Long to Duration (Milliseconds)", ValueType.create(Long.class),
                ValueType.create(Duration.class));
    }

    @Override
    public @Nullable Duration transform(ValueTransformationContext context, @Nullable Long value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // The value is taken as milliseconds with no rounding or scaling, so 1500 becomes a 1500
        // ms duration. Negative inputs reach Duration.create as given.
        return Duration.create(value, TimeUnit.MILLISECONDS);
    }

    @Override
    public Optional<ValueTransformation<Duration, List<Long>>> getReverseTransformation() {
        // The reverse pairs this instance with a fresh Duration-to-Long transformation. Round
        // trips line up only if that class also works in milliseconds, as this class's id states.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new DurationToLongValueTransformation());
    }

}
