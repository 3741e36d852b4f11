/*
 * Turns a list of person handles into a single handle by keeping only the first element and
 * passing it through the injected single-handle copy transformation, so all provider and
 * repository matching rules come from that delegate. A null list returns null at once without
 * touching the delegate. An empty list hands null to the delegate and lets the delegate's own null
 * handling decide.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Copies only the first {@link PersonHandle} in a collection.
 */
@Component
public class MultiPersonHandleToPersonHandleTruncatingCopyValueTransformation
        extends AbstractValueTransformation<List<PersonHandle>, PersonHandle> {

    private final PersonHandleToPersonHandleCopyValueTransformation personHandleToPersonHandleCopyValueTransformation;

    @Inject
    protected MultiPersonHandleToPersonHandleTruncatingCopyValueTransformation(
            PersonHandleToPersonHandleCopyValueTransformation personHandleToPersonHandleCopyValueTransformation) {
        super("truncating-multi-person-to-person", "Persons to Person (First Person Listed)",
                ValueType.createMultiValueType(PersonHandle.class), ValueType.create(PersonHandle.class));
        this.personHandleToPersonHandleCopyValueTransformation = Preconditions
                .checkNotNull(personHandleToPersonHandleCopyValueTransformation);
    }

    @Override
    @Nullable
    public PersonHandle transform(ValueTransformationContext context, @Nullable List<PersonHandle> value)
            throws ValidationException {
        if (value == null) {
            return null;
        }
        // For [a, b, c] only a is copied; b and c are dropped without being looked up.
        return personHandleToPersonHandleCopyValueTransformation.transform(context, getFirstElement(value, context));
    }

    /**
     * Protected, so a subclass can pick a different element; the list's own order decides which
     * handle is kept.
     */
    @Nullable
    protected PersonHandle getFirstElement(List<PersonHandle> value, ValueTransformationContext context) {
        // Pick the first element. If there are no elements, select null
        return value.stream().findFirst().orElse(null);
    }
}
