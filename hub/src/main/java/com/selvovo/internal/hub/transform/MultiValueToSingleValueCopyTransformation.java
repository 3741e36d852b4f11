/*
 * Base class for transformations that copy a list-valued source into a single-valued target.
 * Subclasses call getOnlyElement, which validates the size before picking the element, so a list
 * with more than one value fails with a validation error instead of losing values. The error
 * message names the target field when the context provides one.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class MultiValueToSingleValueCopyTransformation<S, T> extends AbstractValueTransformation<List<S>, T> {

    protected MultiValueToSingleValueCopyTransformation(String id, String label, ValueType<List<S>> sourceType,
            ValueType<T> targetType) {
        super(id, label, sourceType, targetType);
    }

    /**
     * Returns null for an empty collection and the sole element for a one-element collection;
     * because validateSize runs first, findFirst never has to choose among several values.
     */
    @Nullable
    protected S getOnlyElement(Collection<S> value, ValueTransformationContext context) {
        validateSize(value, context);

        return value.stream().findFirst().orElse(null);
    }

    protected void validateSize(Collection<S> value, ValueTransformationContext context) {
        // Only sizes above one fail, so zero and one element both pass, e.g. [x] passes and [x, y]
        // throws.
        if (value.size() > 1) {
            throw ValidationStatus.builder().add(tooManyValuesErrorMessage(context)).toException();
        }
    }

    protected String tooManyValuesErrorMessage(ValueTransformationContext context) {
        // The field's log identity is used when the target context has a field; otherwise the
        // message falls back to the generic text without a field name.
        return context.getTarget().flatMap(EntityContext::getField)
                .map(f -> MessageFormat.format(
                        "Target field {0} only accepts a single value, but multiple values were provided.",
                        f.logIdentity()))
                .orElse("Target field only accepts a single value, but multiple values were provided.");
    }
}
