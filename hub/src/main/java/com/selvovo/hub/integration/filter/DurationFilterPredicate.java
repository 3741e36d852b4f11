/*
 * Compares a Duration attribute with a Duration operand: equality uses Duration.equals, ordering
 * compares getAsMilliseconds, and the emptiness operators ask the artifact. The constructor
 * enforces that an operand is present exactly for the four value operators, so value.get() in test
 * always finds a value.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.text.MessageFormat;
import java.util.Optional;

public class DurationFilterPredicate extends ArtifactAttributeFilterPredicate<Duration, Optional<Duration>, DurationFilterPredicate.Operator> {

    public enum Operator {
        EQUALS, NOT_EQUALS, GREATER_THAN, LESS_THAN, IS_EMPTY, IS_NOT_EMPTY
    }

    DurationFilterPredicate(FieldDescriptor<Duration> fieldDescriptor, Optional<Duration> value, Operator operator) {
        super(fieldDescriptor, value, operator);

        checkValidValueOperatorPair(value, operator);
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<Duration> field) {
        Duration fieldValue = artifact.getAttribute(field);
        switch (operator) {
        case EQUALS:
            // The operand is the receiver, so a null attribute reaches equals as its argument;
            // under the equals contract it does not match EQUALS and does match NOT_EQUALS.
            return value.get().equals(fieldValue);
        case NOT_EQUALS:
            return !value.get().equals(fieldValue);
        case GREATER_THAN:
            // Strict comparisons: with an operand of 5000 ms, an attribute of 6000 ms is
            // GREATER_THAN, 5000 ms is neither, and null is neither.
            return fieldValue != null && fieldValue.getAsMilliseconds() > value.get().getAsMilliseconds();
        case LESS_THAN:
            return fieldValue != null && fieldValue.getAsMilliseconds() < value.get().getAsMilliseconds();
        case IS_EMPTY:
            return artifact.isAttributeEmpty(field);
        case IS_NOT_EMPTY:
            return !artifact.isAttributeEmpty(field);
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }

    @Override
    void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model, Field<Duration> field) {
        // Verified in base class that generic properties apply.
    }

    private void checkValidValueOperatorPair(Optional<Duration> value, Operator operator) {
        switch (operator) {
        case EQUALS:
        case NOT_EQUALS:
        case GREATER_THAN:
        case LESS_THAN:
            // The message is formatted before the check, even when the check passes.
            Preconditions.checkState(value.isPresent(), MessageFormat.format("Must provide value for operator {0}", operator.name()));
            break;
        case IS_EMPTY:
        case IS_NOT_EMPTY:
            Preconditions.checkState(!value.isPresent(), MessageFormat.format("Must not provide value for operator {0}", operator.name()));
            break;
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }
}
