/*
 * Builds a runtime exception whose message names the previous option labels of a dependent select
 * field, the options now available to it, the field itself, and the field it depends on.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

public class DependendentUnchangedSelectUpdateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DependendentUnchangedSelectUpdateException(Field<?> field, List<ValueWithLabel> originalValue,
            Options options) {
        super(createMessage(field, originalValue, options));
    }

    /**
     * Labels are quoted before formatting. One label yields "\"High\"", and several yield "any of
     * [\"High\", \"Low\"]" because MessageFormat renders the list through its toString. The field
     * label fills placeholder {2} twice.
     */
    private static String createMessage(Field<?> field, List<ValueWithLabel> originalValue, Options options) {
        List<String> originalValueLabels = originalValue.stream()
                .map(ValueWithLabel::getLabel)
                .map(s -> "\"" + s + "\"")
                .collect(Collectors.toList());
        String originalValuesString = originalValueLabels.size() == 1
                ? originalValueLabels.get(0)
                : MessageFormat.format("any of {0}", originalValueLabels);
        return MessageFormat.format("Unable to resolve {0} in {1} for field {2}. Field {2} depends on {3}.",
                originalValuesString,
                getOptionString(options),
                field.getLabel(),
                getDependsOnFieldLabel(field));
    }

    private static String getDependsOnFieldLabel(Field<?> field) {
        // A field with no dependsOn contributes an empty string, so the message then ends with
        // "depends on ." and does not fail.
        return field.dependsOn() != null ? Preconditions.checkNotNull(field.dependsOn()).getLabel() : "";
    }

    /**
     * Option labels are joined inside brackets, for example "[A, B]"; an empty Options gives "[]".
     */
    private static String getOptionString(Options options) {
        return options.stream()
                .map(option -> option.getLabel())
                .collect(Collectors.joining(", ", "[", "]"));
    }

}
