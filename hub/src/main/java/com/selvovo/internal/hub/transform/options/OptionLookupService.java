/*
 * Resolves a target label to an option of the target field, falling back to a new labelled value
 * when the target field or the context allows new values. lookupOptionByLabel returns an empty
 * Optional when neither allows it. lookupOptionByLabelChecked turns that empty result into a
 * ValidationException whose message lists the available options. The formatter is used only to
 * render those options in the message.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.joining;

import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;
import java.util.Optional;

class OptionLookupService {

    /**
     * Caps how many options the error message lists; the rest are only counted in a suffix.
     */
    private static final int MAXIMUM_OPTIONS_TO_LIST = 50;

    private final ValueMappingValueFormatter valueMappingValueFormatter;

    OptionLookupService(ValueMappingValueFormatter valueMappingValueFormatter) {
        this.valueMappingValueFormatter = checkNotNull(valueMappingValueFormatter);
    }

    /**
     * The exception supplier runs only when the lookup comes back empty, so the option list for
     * the message is built only on failure.
     */
    ValueWithLabel lookupOptionByLabelChecked(ValueTransformationContext context, String targetLabel) {
        return lookupOptionByLabel(context, targetLabel)
            .orElseThrow(() -> createInvalidValueException(ValueWithLabel.create(targetLabel),
                listAvailableOptions(context)));
    }

    Optional<ValueWithLabel> lookupOptionByLabel(ValueTransformationContext context, String targetLabel) {
        Options availableOptions = listAvailableOptions(context);
        ValueWithLabel targetValue = availableOptions.getUniqueValueByLabel(targetLabel);
        // A null from getUniqueValueByLabel means no match, so the lookup moves on to the
        // new-value check.
        if (targetValue != null) {
            return Optional.of(targetValue);
        }

        // Either permission is enough: a field without ACCEPTS_NEW_VALUE still gets a new value
        // when the context creates new values, and the result is empty only when both are false.
        if (!targetFieldAcceptsNewValues(context) && !context.createsNewValues()) {
            return Optional.empty();
        }

        return Optional.of(ValueWithLabel.create(targetLabel));
    }

    private Options listAvailableOptions(ValueTransformationContext context) {
        return context.getTarget()
                .map(EntityContext::listOptions)
                .orElse(Options.create());
    }

    /**
     * A missing target, field or constraints object counts as not accepting new values.
     */
    private boolean targetFieldAcceptsNewValues(ValueTransformationContext context) {
        return context.getTarget()
                .flatMap(EntityContext::getField)
                .map(Field::getConstraints)
                .map(c -> c.hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE))
                .orElse(false);
    }

    private ValidationException createInvalidValueException(ValueWithLabel value, Options availableOptions) {
        OptionNotFoundException cause = new OptionNotFoundException("Could not determine corresponding option");
        return ValidationStatus
                .builder()
                .add(
                        "\"{0}\" is not a valid option, allowed options are: {1}. "
                                + "Please ensure that the value you''re attempting to map to exists and that it is "
                                + "configured in the option mappings.", cause, value.getLabel(),
                        optionsAsString(availableOptions))

                .toException();
    }

    private String optionsAsString(Options availableOptions) {
        if (availableOptions.isEmpty()) {
            return "none";
        }

        // Lists at most 50 formatted, quoted options separated by commas, and the suffix follows
        // the last one with no separator. With 53 options the text ends with the 50th option
        // followed by ... (3 more). MessageFormat formats the count in the default locale, so 1050
        // extra options may read 1,050.
        return availableOptions.stream()
                .limit(MAXIMUM_OPTIONS_TO_LIST)
                .map(valueMappingValueFormatter::format)
                .map(label -> MessageFormat.format("\"{0}\"", label))
                .collect(joining(", ", "", getSuffix(availableOptions)));
    }

    private String getSuffix(Options options) {
        if (options.size() > MAXIMUM_OPTIONS_TO_LIST) {
            return MessageFormat.format("... ({0} more)", options.size() - MAXIMUM_OPTIONS_TO_LIST);
        }

        return "";
    }

}
