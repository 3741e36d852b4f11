/*
 * Base for numeric comparison filters over a type that is both a Number and Comparable to itself.
 * The constructor ensures comparison operators carry a value and emptiness operators carry none,
 * so test may call value.get() for comparisons. Comparisons use compareTo, and a null attribute
 * fails every comparison except NOT_EQUALS, which it satisfies. validate records no errors.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;

public abstract class NumberFilterPredicate<T extends Number & Comparable<T>>
        extends ArtifactAttributeFilterPredicate<T, Optional<T>, NumberFilterPredicate.Operator> {

    public enum Operator {
        GREATER_THAN_OR_EQUAL,
        LESS_THAN_OR_EQUAL,
        LESS_THAN,
        GREATER_THAN,
        EQUALS,
        NOT_EQUALS,
        IS_EMPTY,
        IS_NOT_EMPTY
    }

    NumberFilterPredicate(FieldDescriptor<T> fieldDescriptor,
            Optional<T> value, Operator operator) {
        super(fieldDescriptor, value, operator);
        checkValidValueOperatorPair(value, operator);
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<T> field) {
        T fieldValue = artifact.getAttribute(field);
        switch (operator) {
        case EQUALS:
            // A missing attribute never equals the filter value.
            return fieldValue != null && fieldValue.compareTo(value.get()) == 0;
        case NOT_EQUALS:
            // For example, with value 5, a null attribute gives true and an attribute of 5 gives
            // false.
            return fieldValue == null || fieldValue.compareTo(value.get()) != 0;
        case LESS_THAN:
            return fieldValue != null && fieldValue.compareTo(value.get()) < 0;
        case GREATER_THAN:
            return fieldValue != null && fieldValue.compareTo(value.get()) > 0;
        case GREATER_THAN_OR_EQUAL:
            // Greater-than or equal-to is tested as two compareTo calls, for example attribute 5
            // and value 5 gives 0, so the result is true.
            return fieldValue != null
                    && (fieldValue.compareTo(value.get()) > 0 || fieldValue.compareTo(value.get()) == 0);
        case LESS_THAN_OR_EQUAL:
            return fieldValue != null
                    && (fieldValue.compareTo(value.get()) < 0 || fieldValue.compareTo(value.get()) == 0);
        case IS_EMPTY:
            // Emptiness is decided by the artifact rather than by the null check used for
            // comparisons.
            return artifact.isAttributeEmpty(field);
        case IS_NOT_EMPTY:
            return !artifact.isAttributeEmpty(field);
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }

    /**
     * Numeric values are not looked up among schema options, so there is nothing to report.
     */
    @Override
    void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model,
            Field<T> field) {
    }

    private void checkValidValueOperatorPair(Optional<T> value, Operator operator) {
        switch (operator) {
        case EQUALS:
        case NOT_EQUALS:
        case LESS_THAN:
        case GREATER_THAN:
        case GREATER_THAN_OR_EQUAL:
        case LESS_THAN_OR_EQUAL:
            // Guava fills the %s template only when the check fails and throws
            // IllegalStateException.
            Preconditions.checkState(value.isPresent(), "Must provide value for operator %s", operator.name());
            break;
        case IS_EMPTY:
        case IS_NOT_EMPTY:
            Preconditions.checkState(!value.isPresent(), "Must not provide value for operator %s", operator.name());
            break;
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }
}
