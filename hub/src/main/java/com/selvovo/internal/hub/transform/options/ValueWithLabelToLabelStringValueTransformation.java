/*
 * Maps a single select value to its label string, returning null for a null value. It also offers
 * a reverse mapping that goes from a label string back to a list of values with label.
 */
package com.selvovo.internal.hub.transform.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.text.StringToValueWithLabelByLabelValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueWithLabelToLabelStringValueTransformation extends AbstractValueTransformation<ValueWithLabel, String> {

    public ValueWithLabelToLabelStringValueTransformation() {
        super("value-with-label-to-string-by-label", "Single Select to String (Label)", ValueType
                .create(ValueWithLabel.class), ValueType.create(String.class));
    }

    @Override
    @Nullable
    public String transform(final ValueTransformationContext context, @Nullable final ValueWithLabel value) {
        if (value != null) {
            return value.getLabel();
        }
        return null;
    }

    /**
     * The reverse pairs this transformation with StringToValueWithLabelByLabelValueTransformation
     * through ReverseTransformations, so its result type is a list even though this direction
     * takes one value.
     */
    @Override
    public Optional<ValueTransformation<String, List<ValueWithLabel>>> getReverseTransformation() {
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToValueWithLabelByLabelValueTransformation());
    }
}
