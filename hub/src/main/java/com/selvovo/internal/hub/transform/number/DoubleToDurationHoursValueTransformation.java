package com.selvovo.internal.hub.transform.number;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.duration.DurationToDoubleHoursValueTransformation;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * {@link ValueTransformation} between a {@link Double} and a {@link Duration} value, representing a number of hours.
 * 
 * <p/>
 * The {@link Double} will be interpreted as number of hours, potentially containing a fraction.
 */
@Component
public class DoubleToDurationHoursValueTransformation extends AbstractValueTransformation<Double, Duration> {

    public DoubleToDurationHoursValueTransformation() {
        super("double-to-duration-hours", "Double to Duration (Hours)", ValueType.create(Double.class), ValueType
                .create(Duration.class));
    }

    /**
     * Null passes through as null. Hours are kept to whole minutes, so 1.25 becomes 75 minutes and
     * 0.005 (0.3 min) becomes 0.
     */
    @Override
    public @Nullable Duration transform(ValueTransformationContext context, @Nullable Double value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // transform from hours to minutes to compute minutes
        Double valueInMinutes = value * TimeUnit.HOURS.toMinutes(1);
        // The result is rounded half up to a long, so 0.025 hours (1.5 min) becomes 2 minutes.
        return Duration.create(Math.round(valueInMinutes), TimeUnit.MINUTES);
    }

    /**
     * The reverse direction maps a Duration to a list of doubles in hours.
     */
    @Override
    public Optional<ValueTransformation<Duration, List<Double>>> getReverseTransformation() {
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new DurationToDoubleHoursValueTransformation());
    }

}
