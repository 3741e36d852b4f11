/*
 * Copies a date while truncating it to the precision declared by the target field's constraints.
 * The default is milliseconds, which leaves the value unchanged. The public static applyPrecision
 * does the truncation and reads the precision through getTargetPrecision. The reverse is this same
 * transformation, wrapped as a single-to-multi reverse.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DateTimeValueTransformation extends AbstractValueTransformation<Date, Date> {

    public DateTimeValueTransformation() {
        super("copy-date-time", "Copy", ValueType.create(Date.class), ValueType.create(Date.class));
    }

    @Override
    public @Nullable Date transform(ValueTransformationContext context, @Nullable Date value) {
        // Null stays null, so applyPrecision never receives null.
        if (value == null) {
            return null;
        }
        return applyPrecision(context, value);
    }

    @Override
    public Optional<ValueTransformation<Date, List<Date>>> getReverseTransformation() {
        return ReverseTransformations.createReverseSingleToMultiTransformation(this, this);
    }

    public static Date applyPrecision(ValueTransformationContext context, Date value) {
        TimeUnit precision = getTargetPrecision(context);
        long time = value.getTime();
        // Drops the remainder below one precision unit: with SECONDS, 1234567 ms becomes 1234567 -
        // 567 = 1234000. For times before the epoch the remainder is negative, so -1500 becomes
        // -1000.
        return new Date(time - time % precision.toMillis(1));
    }

    private static TimeUnit getTargetPrecision(ValueTransformationContext context) {
        // A missing target, field or precision constraint falls back to MILLISECONDS.
        return context.getTarget()
                .flatMap(EntityContext::getField)
                .map(Field::getConstraints)
                .filter(c -> c.hasConstraint(DateTimeFieldConstraints.PRECISION))
                .map(c -> c.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision())
                .orElse(TimeUnit.MILLISECONDS);
    }

}
