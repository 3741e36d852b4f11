/*
 * Filters on string attributes using comparisons that ignore case by lower-casing both sides with
 * Locale.ROOT. The constructor does not check the value and operator pairing; instead validate
 * adds errors to the status. Emptiness operators must carry no value, and all other operators need
 * a value that is not blank. test calls value.get() for every operator except emptiness, and a
 * null attribute fails the positive matches, so their negated operators pass.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.CharMatcher;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Optional;

public class StringFilterPredicate extends
        ArtifactAttributeFilterPredicate<String, Optional<String>, StringFilterPredicate.Operator> {

    public enum Operator {
        EQUALS,
        NOT_EQUALS,
        CONTAINS,
        DOES_NOT_CONTAIN,
        IS_EMPTY,
        IS_NOT_EMPTY,
        STARTS_WITH,
        ENDS_WITH,
        DOES_NOT_START_WITH,
        DOES_NOT_END_WITH
    }

    private static String toLowerCase(String attributeValue) {
        // Locale.ROOT keeps case mapping independent of the default locale, for example the
        // Turkish dotted and dotless i.
        return attributeValue.toLowerCase(Locale.ROOT);
    }

    StringFilterPredicate(FieldDescriptor<String> fieldDescriptor, Optional<String> value, Operator operator) {
        super(fieldDescriptor, value, operator);
    }

    @Override
    void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model, Field<String> field) {
        if (operator == Operator.IS_EMPTY || operator == Operator.IS_NOT_EMPTY) {
            if (value.isPresent()) {
                status.addError(MessageFormat.format("Value must be absent for operator {0}.", operator.name()), field);
            }
        } else {
            // A whitespace-only value such as "  " trims to empty and is reported like an absent
            // one.
            if ((!value.isPresent()) || CharMatcher.whitespace().trimFrom(value.get()).isEmpty()) {
                status.addError(MessageFormat.format("Value must not be empty for operator {0}.", operator.name()),
                        field);
            }
        }
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<String> field) {
        switch (operator) {
        case EQUALS:
            return valueEquals(artifact, field);
        case NOT_EQUALS:
            // Negation applies after the null check, so a missing attribute satisfies NOT_EQUALS.
            return !valueEquals(artifact, field);
        case CONTAINS:
            return contains(artifact, field);
        case DOES_NOT_CONTAIN:
            return !contains(artifact, field);
        case IS_EMPTY:
            return isEmpty(artifact, field);
        case IS_NOT_EMPTY:
            return !isEmpty(artifact, field);
        case STARTS_WITH:
            return startsWith(artifact, field);
        case ENDS_WITH:
            return endsWith(artifact, field);
        case DOES_NOT_START_WITH:
            return !startsWith(artifact, field);
        case DOES_NOT_END_WITH:
            return !endsWith(artifact, field);
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }

    private boolean isEmpty(LogicalArtifact artifact, Field<String> field) {
        return artifact.isAttributeEmpty(field);
    }

    private boolean contains(LogicalArtifact artifact, Field<String> field) {
        String attributeValue = artifact.getAttribute(field);
        // For example, "Foo Bar" contains "bar" because both are lower-cased first.
        return attributeValue != null && toLowerCase(attributeValue).contains(toLowerCase(value.get()));
    }

    private boolean valueEquals(LogicalArtifact artifact, Field<String> field) {
        String attributeValue = artifact.getAttribute(field);
        return attributeValue != null && attributeValueEqualsValueIgnoringCase(attributeValue);
    }

    private boolean startsWith(LogicalArtifact artifact, Field<String> field) {
        String attributeValue = artifact.getAttribute(field);
        if (attributeValue == null) {
            return false;
        }
        // The end index is clipped to the attribute length so substring cannot throw. When the
        // attribute is shorter than the value, the comparison then fails, for example "ab" against
        // "abc" compares "ab" with "abc".
        int indexEnd = Math.min(attributeValue.length(), value.get().length());
        String attributeValueStart = attributeValue.substring(0, indexEnd);
        return attributeValueEqualsValueIgnoringCase(attributeValueStart);
    }

    private boolean endsWith(LogicalArtifact artifact, Field<String> field) {
        String attributeValue = artifact.getAttribute(field);
        if (attributeValue == null) {
            return false;
        }
        // For example, "report.PDF" with value "pdf" starts at index 7, takes "PDF", and matches
        // after lower-casing, while the max with 0 keeps shorter attributes from giving a negative
        // index.
        int indexStart = Math.max(0, attributeValue.length() - value.get().length());
        String attributeValueEnd = attributeValue.substring(indexStart, attributeValue.length());
        return attributeValueEqualsValueIgnoringCase(attributeValueEnd);
    }

    private boolean attributeValueEqualsValueIgnoringCase(String attributeValue) {
        return toLowerCase(attributeValue).equals(toLowerCase(value.get()));
    }
}
