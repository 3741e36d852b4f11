/*
 * Root of the filter predicate hierarchy: each subclass tests a LogicalArtifact, validates itself
 * against an ArtifactModel's schema and supplies value equality. The static factories are the way
 * to build predicates from other packages, since the And, Boolean, Date, Double and Duration
 * constructors are package-private. And and Or predicates hold lists of other predicates, forming
 * a tree whose leaves are attribute predicates.
 */
package com.selvovo.hub.integration.filter;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ArtifactFilterPredicate implements Predicate<LogicalArtifact> {

    public static ValueWithLabelFilterPredicate createValueWithLabelPredicate(FieldDescriptor<ValueWithLabel> fieldDescriptor, Optional<ValueWithLabel> value,
                                                                              ValueWithLabelFilterPredicate.Operator operator) {
        return new ValueWithLabelFilterPredicate(fieldDescriptor, value, operator);
    }

    public static MultiValueWithLabelFilterPredicate createMultiValueWithLabelPredicate(FieldDescriptor<List<ValueWithLabel>> fieldDescriptor, Optional<ValueWithLabel> value,
                                                                                        MultiValueWithLabelFilterPredicate.Operator operator) {
        return new MultiValueWithLabelFilterPredicate(fieldDescriptor, value, operator);
    }

    /**
     * Rejects a null list and throws IllegalArgumentException for an empty one, via the
     * AndArtifactFilterPredicate constructor.
     */
    public static AndArtifactFilterPredicate createAndFilterPredicate(List<ArtifactFilterPredicate> predicates) {
        return new AndArtifactFilterPredicate(predicates);
    }

    public static OrArtifactFilterPredicate createOrFilterPredicate(List<ArtifactFilterPredicate> predicates) {
        return new OrArtifactFilterPredicate(predicates);
    }

    /**
     * Takes no operand: the predicate stores Optional.empty() because the operator alone decides
     * the outcome.
     */
    public static BooleanFilterPredicate createBooleanPredicate(FieldDescriptor<Boolean> fieldDescriptor, BooleanFilterPredicate.Operator operator) {
        return new BooleanFilterPredicate(fieldDescriptor, operator);
    }

    /**
     * The field holds java.util.Date values while the operand is a LocalDate; the predicate
     * compares at whole-day granularity in UTC and throws IllegalStateException when value
     * presence does not match the operator.
     */
    public static DateFilterPredicate createDatePredicate(FieldDescriptor<Date> fieldDescriptor, Optional<LocalDate> value, DateFilterPredicate.Operator operator) {
        return new DateFilterPredicate(fieldDescriptor, value, operator);
    }

    public static StringFilterPredicate createStringPredicate(FieldDescriptor<String> fieldDescriptor, Optional<String> value, StringFilterPredicate.Operator operator) {
        return new StringFilterPredicate(fieldDescriptor, value, operator);
    }

    /**
     * Double and long predicates share NumberFilterPredicate.Operator.
     */
    public static DoubleFilterPredicate createDoublePredicate(FieldDescriptor<Double> fieldDescriptor, Optional<Double> value, NumberFilterPredicate.Operator operator) {
        return new DoubleFilterPredicate(fieldDescriptor, value, operator);
    }

    public static LongFilterPredicate createLongPredicate(FieldDescriptor<Long> fieldDescriptor, Optional<Long> value, NumberFilterPredicate.Operator operator) {
        return new LongFilterPredicate(fieldDescriptor, value, operator);
    }

    /**
     * Throws IllegalStateException when value presence does not match the operator, e.g.
     * GREATER_THAN with an empty value.
     */
    public static DurationFilterPredicate createDurationPredicate(FieldDescriptor<Duration> fieldDescriptor, Optional<Duration> value,
                                                                  DurationFilterPredicate.Operator operator) {
        return new DurationFilterPredicate(fieldDescriptor, value, operator);
    }

    /**
     * Abstract so each subclass must supply value-based equality, which the composite predicates'
     * equals relies on through list comparison.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(@Nullable Object obj);

    /**
     * Adds problems to status rather than throwing; composites forward the same status to every
     * child.
     */
    public abstract void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model);
}
