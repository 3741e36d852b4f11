/*
 * Filters on a single labelled-value attribute, either by equality with one value or by emptiness.
 * The constructor requires equality operators to carry a value and emptiness operators to carry
 * none, so test may call value.get(). validate requires a present value to be among the field's
 * options and the option with the same id to carry the same label.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.text.MessageFormat;
import java.util.Optional;

public class ValueWithLabelFilterPredicate
        extends ArtifactAttributeFilterPredicate<ValueWithLabel, Optional<ValueWithLabel>, ValueWithLabelFilterPredicate.Operator> {

    public enum Operator {
        EQUALS,
        NOT_EQUALS,
        IS_EMPTY,
        IS_NOT_EMPTY
    }

    ValueWithLabelFilterPredicate(FieldDescriptor<ValueWithLabel> fieldDescriptor, Optional<ValueWithLabel> value,
            Operator operator) {
        super(fieldDescriptor, value, operator);
        // Throws IllegalStateException on a mismatch, for example IS_EMPTY with a value.
        checkValidValueOperatorPair(value, operator);
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<ValueWithLabel> field) {
        switch (operator) {
        case EQUALS:
            return attributeEqualsValue(artifact, field);
        case NOT_EQUALS:
            return !attributeEqualsValue(artifact, field);
        case IS_EMPTY:
            return artifact.isAttributeEmpty(field);
        case IS_NOT_EMPTY:
            return !artifact.isAttributeEmpty(field);
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }

    private boolean attributeEqualsValue(LogicalArtifact artifact, Field<ValueWithLabel> field) {
        // Calling equals on the filter value means a null attribute simply compares unequal, so
        // NOT_EQUALS is true for a missing attribute.
        return value.get().equals(artifact.<ValueWithLabel> getAttribute(field));
    }

    @Override
    void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model,
            Field<ValueWithLabel> field) {
        // Options are listed against a working copy of the model rather than the model itself.
        Options options = optionsProvider.listOptions(model.createWorkingCopy(), field);
        if (value.isPresent() && optionsDoNotContainValueWithSameLabel(options)) {
            status.addError(MessageFormat.format("Value {0} is not resolvable in model schema.", value.get().getLabel()),
                    field);
        }
    }

    private boolean optionsDoNotContainValueWithSameLabel(Options options) {
        // The || short-circuit reaches the lookup by id only when the value is among the options.
        // For example, a value with id 7 and label "Open" is an error if option 7 is labelled
        // "Opened".
        return !options.contains(value.get())
                || !options.getValueByIdChecked(value.get().getId()).getLabel().equals(value.get().getLabel());
    }

    private void checkValidValueOperatorPair(Optional<ValueWithLabel> value, Operator operator) {
        switch (operator) {
        case EQUALS:
        case NOT_EQUALS:
            Preconditions.checkState(value.isPresent(),
                    MessageFormat.format("Must provide value for operator {0}", operator.name()));
            break;
        case IS_EMPTY:
        case IS_NOT_EMPTY:
            Preconditions.checkState(!value.isPresent(),
                    MessageFormat.format("Must not provide value for operator {0}", operator.name()));
            break;
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }
}
