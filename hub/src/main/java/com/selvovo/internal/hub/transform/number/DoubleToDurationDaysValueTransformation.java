package com.selvovo.internal.hub.transform.number;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.duration.DurationToDoubleDaysValueTransformation;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * {@link ValueTransformation} between a {@link Double} and a {@link Duration} value, representing a number of days.
 * 
 * <p/>
 * The {@link Double} will be interpreted as number of days, potentially containing a fraction.
 */
@Component
public class DoubleToDurationDaysValueTransformation extends AbstractValueTransformation<Double, Duration> {

    /**
     * The id string is what identifies this transformation; the label is only for display.
     */
    public DoubleToDurationDaysValueTransformation() {
        super("double-to-duration-days", "Double to Duration (Days)", ValueType.create(Double.class), ValueType
                .create(Duration.class));
    }

    /**
     * Null passes through as null. A fraction of a day is kept to the nearest hour, so 1.5 becomes
     * 36 hours and 0.01 (0.24 h) becomes 0.
     */
    @Override
    public @Nullable Duration transform(ValueTransformationContext context, @Nullable Double value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // transform from days to hours to compute fractions of days
        Double valueInHours = value * 24;
        // Math.round on a double yields a long and rounds half up, so 0.0625 days (1.5 h) becomes
        // 2 hours.
        return Duration.create(Math.round(valueInHours), TimeUnit.HOURS);
    }

    /**
     * The reverse direction maps a Duration to a list of doubles in days.
     */
    @Override
    public Optional<ValueTransformation<Duration, List<Double>>> getReverseTransformation() {
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new DurationToDoubleDaysValueTransformation());
    }

}
