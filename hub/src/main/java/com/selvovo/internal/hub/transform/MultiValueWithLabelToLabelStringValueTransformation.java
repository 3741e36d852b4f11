/*
 * Turns a multi-select value into one string of its labels joined by comma and space. It also
 * offers a reverse transformation that parses such a string back into multi-select values and
 * wraps the parsed list as the single element of a list, which ReverseTransformations builds from
 * this transformation and the string-to-multi-value parser.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.StringToMultiValueWithLabelByLabelValueTransformation;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Joins the non-empty labels of multiple ValueWithLabel values into a single comma-separated String.
 * 
 */
@Component
public class MultiValueWithLabelToLabelStringValueTransformation extends
        AbstractValueTransformation<List<ValueWithLabel>, String> {

    public MultiValueWithLabelToLabelStringValueTransformation() {
        super("multi-value-with-label-to-string-by-label", "Multi Select to String (Label)", ValueType
                .createMultiValueType(ValueWithLabel.class), ValueType.create(String.class));
    }

    @Override
    @Nullable
    public String transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
            throws ValidationException {
        // Null or empty input gives null rather than an empty string, so the target field is left
        // without a value.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Labels equal to the empty string are dropped before joining so no stray separators
        // appear, e.g. labels A, "" and B give "A, B".
        return value.stream().map(ValueWithLabel::getLabel).filter(Predicates.not(Predicates.equalTo(""))).collect(
                Collectors.joining(", "));
    }

    @Override
    public Optional<ValueTransformation<String, List<List<ValueWithLabel>>>> getReverseTransformation() {
        // The reverse takes its id and label from this transformation's, giving
        // reverse-multi-value-with-label-to-string-by-label and Reverse Multi Select to String
        // (Label), and returns an empty list when the parser yields null.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToMultiValueWithLabelByLabelValueTransformation());
    }
}
