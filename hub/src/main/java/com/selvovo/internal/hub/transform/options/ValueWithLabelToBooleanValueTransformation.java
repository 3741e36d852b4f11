/*
 * Converts a single-select value to a Boolean by handing its label to the string-to-Boolean
 * transformation. It also offers a reverse transformation that turns a Boolean back into a list of
 * labelled values.
 */
package com.selvovo.internal.hub.transform.options;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.BooleanToMultiValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToBooleanValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueWithLabelToBooleanValueTransformation extends AbstractValueTransformation<ValueWithLabel, Boolean> {

    /**
     * This delegate is created once in the constructor and reused for every call to transform.
     */
    private final StringToBooleanValueTransformation delegate;

    public ValueWithLabelToBooleanValueTransformation() {
        super("value-with-label-to-boolean", "Single Select to Boolean", ValueType.create(ValueWithLabel.class),
                ValueType.create(Boolean.class));
        delegate = new StringToBooleanValueTransformation();
    }

    @Override
    @Nullable
    public Boolean transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
            throws ValidationException {
        // A null option is passed on as a null string, so the delegate decides what a missing
        // value becomes. Only the label is used, never the option's underlying value.
        String stringValue = value == null ? null : value.getLabel();
        return delegate.transform(context, stringValue);
    }

    @Override
    public Optional<ValueTransformation<Boolean, List<ValueWithLabel>>> getReverseTransformation() {
        // The reverse yields a list of labelled values, not a single one, so a round trip changes
        // the value's type from single select to a list.
        return Optional.of(new BooleanToMultiValueWithLabelValueTransformation());
    }
}
