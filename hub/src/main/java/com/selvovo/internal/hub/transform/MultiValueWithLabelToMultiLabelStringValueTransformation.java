/*
 * Maps each multi-select value to its label, keeping the input order and producing an immutable
 * list of strings.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Converts each ValueWithLabel to its label, producing a list of Strings.
 * 
 */
@Component
public class MultiValueWithLabelToMultiLabelStringValueTransformation extends
        AbstractValueTransformation<List<ValueWithLabel>, List<String>> {

    protected MultiValueWithLabelToMultiLabelStringValueTransformation() {
        super("multi-value-with-label-to-strings-by-label", "Multi Select to Strings (Label)", ValueType
                .createMultiValueType(ValueWithLabel.class), ValueType.createMultiValueType(String.class));

    }

    @Override
    @Nullable
    public List<String> transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
            throws ValidationException {
        // Null input gives an empty list rather than null, unlike the joined-string variant in
        // MultiValueWithLabelToLabelStringValueTransformation; an empty list also gives an empty
        // list.
        if (value == null) {
            return ImmutableList.of();
        }
        // A null element fails the checkNotNull with NullPointerException, and
        // ImmutableList.copyOf also rejects a null label; e.g. values labelled A and B give [A,
        // B].
        return ImmutableList.copyOf(value.stream().map(v -> Preconditions.checkNotNull(v).getLabel()).iterator());
    }
}
