/*
 * Base for transformations that render a list of person handles as one string. Each handle goes
 * through a per-handle delegate supplied by the subclass, zero-length results are dropped, and the
 * rest are joined with ", ". A null or empty list gives null, but a list whose every element
 * renders empty gives an empty string.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

abstract class MultiPersonHandleToStringValueTransformation
        extends AbstractValueTransformation<List<PersonHandle>, String> {
    /**
     * Converts one handle at a time and sees the same context as the list transformation.
     */
    private final ValueTransformation<PersonHandle, String> delegate;

    protected MultiPersonHandleToStringValueTransformation(String id, String label,
            ValueTransformation<PersonHandle, String> delegate) {
        super(id, label, ValueType.createMultiValueType(PersonHandle.class), ValueType.create(String.class));
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    @Nullable
    public String transform(ValueTransformationContext context, @Nullable List<PersonHandle> value)
            throws ValidationException {
        if (value == null || value.isEmpty()) {
            return null;
        }

        // Stringify using the delegate, omitting empties, separated by ", "
        return value.stream().map(transformHandle(context)).filter(notEmpty()).collect(Collectors.joining(", "));
    }

    private Function<PersonHandle, String> transformHandle(final ValueTransformationContext context) {
        return (PersonHandle personHandle) -> delegate.transform(context, personHandle);
    }

    /**
     * For delegate results "Ann", "" and "Cy" the joined value is "Ann, Cy" rather than "Ann, ,
     * Cy".
     */
    private Predicate<String> notEmpty() {
        return (String string) -> string.length() > 0;

    }
}
