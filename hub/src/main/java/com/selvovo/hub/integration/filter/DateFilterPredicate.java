/*
 * Filters a Date attribute against a LocalDate operand by turning the operand into UTC day
 * boundaries and comparing the artifact's instant with them. The constructor checks that an
 * operand is present exactly for the four comparison operators, so the value.get() calls in the
 * helpers always find a value.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Optional;

// Dates are compared at day granularity, with days starting at midnight UTC.
public class DateFilterPredicate extends ArtifactAttributeFilterPredicate<Date, Optional<LocalDate>, DateFilterPredicate.Operator> {

    public enum Operator {
        EQUAL_OR_AFTER, EQUAL_OR_BEFORE, AFTER, BEFORE, IS_EMPTY, IS_NOT_EMPTY
    }

    DateFilterPredicate(FieldDescriptor<Date> fieldDescriptor, Optional<LocalDate> value, Operator operator) {
        super(fieldDescriptor, value, operator);

        // Runs after super, which has already rejected a null Optional; throws
        // IllegalStateException on a mismatched pair such as IS_EMPTY with a value.
        checkValidValueOperatorPair(value, operator);
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<Date> field) {
        Date artifactDate = artifact.getAttribute(field);
        switch (operator) {
        case EQUAL_OR_AFTER:
            // A null attribute fails all four comparison operators.
            return artifactDate != null && equalOrAfter(asInstant(artifactDate));
        case EQUAL_OR_BEFORE:
            return artifactDate != null && equalOrBefore(asInstant(artifactDate));
        case AFTER:
            return artifactDate != null && after(asInstant(artifactDate));
        case BEFORE:
            return artifactDate != null && before(asInstant(artifactDate));
        case IS_EMPTY:
            return artifact.isAttributeEmpty(field);
        case IS_NOT_EMPTY:
            return !artifact.isAttributeEmpty(field);
        default:
            throw new IllegalStateException(MessageFormat.format("Unsupported: {0}", operator));
        }

    }

    /**
     * With S the start of day D in UTC and S1 the next midnight, the operators keep:
     * EQUAL_OR_AFTER at or after S, AFTER at or after S1, EQUAL_OR_BEFORE before S1, BEFORE before
     * S. An artifact at 10:00 UTC on day D thus passes both EQUAL_OR operators and fails AFTER and
     * BEFORE.
     */
    private boolean equalOrAfter(Instant artifactInstant) {
        return artifactInstant.compareTo(getValueInstant()) >= 0;
    }

    private boolean after(Instant artifactInstant) {
        return artifactInstant.compareTo(getValueInstantPlusOneDay()) >= 0;
    }

    private boolean equalOrBefore(Instant artifactInstant) {
        return artifactInstant.compareTo(getValueInstantPlusOneDay()) < 0;
    }

    private boolean before(Instant artifactInstant) {
        return artifactInstant.compareTo(getValueInstant()) < 0;
    }

    private Instant getValueInstant() {
        return value.get().atStartOfDay(ZoneId.of("UTC")).toInstant();
    }

    private Instant getValueInstantPlusOneDay() {
        LocalDate dateValue = value.get();
        // LocalDate.MAX cannot be advanced further
        LocalDate valuePlusOneDay = dateValue.equals(LocalDate.MAX) ? dateValue : dateValue.plus(1, ChronoUnit.DAYS);
        return valuePlusOneDay.atStartOfDay(ZoneId.of("UTC")).toInstant();
    }

    private Instant asInstant(Date date) {
        // Uses the epoch milliseconds, so the JVM's default time zone plays no part.
        return Instant.ofEpochMilli(date.getTime());
    }

    @Override
    void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model, Field<Date> field) {
        // Verified in base class that generic properties apply.
    }

    private void checkValidValueOperatorPair(Optional<LocalDate> value, Operator operator) {
        switch (operator) {
        case EQUAL_OR_AFTER:
        case EQUAL_OR_BEFORE:
        case AFTER:
        case BEFORE:
            Preconditions.checkState(value.isPresent(), "Must provide value for operator %s", operator.name());
            break;
        case IS_EMPTY:
        case IS_NOT_EMPTY:
            Preconditions.checkState(!value.isPresent(), "Must not provide value for operator %s", operator.name());
            break;
        default:
            // Unreachable for the current six operators; it stops an enum constant added later
            // from passing unchecked.
            throw new UnsupportedOperationException(operator.name());
        }
    }

}
