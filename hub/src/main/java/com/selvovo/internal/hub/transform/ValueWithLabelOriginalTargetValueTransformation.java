/*
 * Ignores its input and returns the target field's original value, which must be a ValueWithLabel
 * or null.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ValueWithLabelOriginalTargetValueTransformation
        extends ValueTransformation<ValueWithLabel, ValueWithLabel> {
    public ValueWithLabelOriginalTargetValueTransformation() {
        super("target-value", "Target Value", ValueType.create(ValueWithLabel.class),
                ValueType.create(ValueWithLabel.class));
    }

    @Override
    public @Nullable ValueWithLabel transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
            throws ValidationException {
        // A missing target context and a missing original value both lead to null.
        Object originalValue = context.getTarget().map(EntityContext::getOriginalValue).orElse(null);
        // Any other type fails with IllegalStateException naming the field, or null when the
        // target has no field. The message is built eagerly, even when the check passes.
        Preconditions.checkState(originalValue == null || originalValue instanceof ValueWithLabel,
                MessageFormat.format("Original value for field {0} must be a single select",
                        context.getTarget().flatMap(EntityContext::getField).orElse(null)));
        return (ValueWithLabel)originalValue;
    }

    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, ValueWithLabel> copy() {
        // The builder wraps this instance itself; the class holds no configuration of its own.
        return ValueTransformationBuilder.of(this);
    }
}
