/*
 * Maps a string to a single-select option by matching its label rather than its ID. Null or
 * whitespace-only input gives null; any other input goes untrimmed to a ValueWithLabelFinder built
 * from the context, and the finder decides how a label is matched and what happens when none does.
 * The reverse transformation converts an option back to its label string and is wrapped as
 * single-to-multi.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.options.ValueWithLabelFinder;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToLabelStringValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToValueWithLabelByLabelValueTransformation extends AbstractValueTransformation<String,ValueWithLabel> {

    public StringToValueWithLabelByLabelValueTransformation() {
        super("string-to-value-with-label-by-label", "String to Single Select (by Label)", ValueType.create(String.class), ValueType.create(ValueWithLabel.class));
    }

    @Override
    public @Nullable ValueWithLabel transform(ValueTransformationContext context, @Nullable String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // A new finder is created for each call, so it works from the options of the context
        // passed in.
        return new ValueWithLabelFinder(context).findValueWithLabel(value);
    }

    @Override
    public Optional<ValueTransformation<ValueWithLabel, List<String>>> getReverseTransformation() {
        // Reverses by label, so a round trip depends on labels being distinct among the options.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new ValueWithLabelToLabelStringValueTransformation());
    }

}
