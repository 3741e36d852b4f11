/*
 * Filters artifacts on a list of labelled values, either by whether one value is in the list or by
 * whether the list is empty. The constructor requires membership operators to carry a value and
 * emptiness operators to carry none, which lets test call value.get() without checking. validate
 * confirms a present value appears among the options listed for the field on a working copy of the
 * model.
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
import java.util.List;
import java.util.Optional;

public class MultiValueWithLabelFilterPredicate
        extends ArtifactAttributeFilterPredicate<List<ValueWithLabel>, Optional<ValueWithLabel>, MultiValueWithLabelFilterPredicate.Operator> {

    public enum Operator {
        CONTAINS,
        DOES_NOT_CONTAIN,
        IS_EMPTY,
        IS_NOT_EMPTY
    }

    MultiValueWithLabelFilterPredicate(FieldDescriptor<List<ValueWithLabel>> fieldDescriptor,
            Optional<ValueWithLabel> value, Operator operator) {
        super(fieldDescriptor, value, operator);
        // Runs after super so the operator is known, and throws IllegalStateException on a
        // mismatch, for example CONTAINS with an empty Optional.
        checkValidValueOperatorPair(value, operator);
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<List<ValueWithLabel>> field) {
        List<ValueWithLabel> attribute = artifact.getAttributeChecked(field);
        switch (operator) {
        case CONTAINS:
            return containsValue(attribute);
        case DOES_NOT_CONTAIN:
            return !containsValue(attribute);
        case IS_EMPTY:
            return attribute.isEmpty();
        case IS_NOT_EMPTY:
            return !attribute.isEmpty();
        default:
            throw new UnsupportedOperationException(operator.name());
        }
    }

    private boolean containsValue(List<ValueWithLabel> attribute) {
        // Membership relies on ValueWithLabel equality through List.contains.
        return attribute.contains(value.get());
    }

    @Override
    void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model,
            Field<List<ValueWithLabel>> field) {
        Options options = optionsProvider.listOptions(model.createWorkingCopy(), field);
        // Only membership among the options is checked here, and the label is not compared against
        // the option's label as the single-value predicate does.
        if (value.isPresent() && !options.contains(value.get())) {
            status.addError(MessageFormat.format("Value {0} is not resolvable in model schema.", value.get().getLabel()),
                    field);
        }
    }

    private void checkValidValueOperatorPair(Optional<ValueWithLabel> value, Operator operator) {
        switch (operator) {
        case CONTAINS:
        case DOES_NOT_CONTAIN:
            // The message is built with MessageFormat before the check runs, so it is formatted
            // even when the state is valid.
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
