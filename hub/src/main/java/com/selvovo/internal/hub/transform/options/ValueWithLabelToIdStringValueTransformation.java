/*
 * Maps a single select value to its id string, returning null for a null value. It also offers a
 * reverse mapping that goes from an id string back to a list of values with label.
 */
package com.selvovo.internal.hub.transform.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.text.StringToValueWithLabelByIdValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueWithLabelToIdStringValueTransformation extends AbstractValueTransformation<ValueWithLabel, String> {

    public ValueWithLabelToIdStringValueTransformation() {
        super("value-with-label-to-string-by-id", "Single Select to String (ID)", ValueType
                .create(ValueWithLabel.class), ValueType.create(String.class));
    }

    @Override
    @Nullable
    public String transform(final ValueTransformationContext context, @Nullable final ValueWithLabel value) {
        if (value != null) {
            return value.getId();
        }
        return null;
    }

    /**
     * The reverse pairs this transformation with StringToValueWithLabelByIdValueTransformation
     * through ReverseTransformations, so its result type is a list even though this direction
     * takes one value.
     */
    @Override
    public Optional<ValueTransformation<String, List<ValueWithLabel>>> getReverseTransformation() {
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToValueWithLabelByIdValueTransformation());
    }
}
