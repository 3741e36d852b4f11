/*
 * Copies a multi-valued person field into a single-valued one. It takes the list's sole element
 * through the parent's getOnlyElement with the context, then runs that element through the
 * single-handle copy transformation.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToPersonHandleCopyValueTransformation
        extends MultiValueToSingleValueCopyTransformation<PersonHandle, PersonHandle> {

    private final PersonHandleToPersonHandleCopyValueTransformation personHandleToPersonHandleCopyValueTransformation;

    @Inject
    protected MultiPersonHandleToPersonHandleCopyValueTransformation(
            PersonHandleToPersonHandleCopyValueTransformation personHandleToPersonHandleCopyValueTransformation) {
        super("multi-person-to-person", "Copy", ValueType.createMultiValueType(PersonHandle.class),
                ValueType.create(PersonHandle.class));
        this.personHandleToPersonHandleCopyValueTransformation = Preconditions.checkNotNull(
                personHandleToPersonHandleCopyValueTransformation);
    }

    @Nullable
    @Override
    public PersonHandle transform(ValueTransformationContext context,
            @Nullable List<PersonHandle> value) throws ValidationException {
        // A null list yields null, not an empty handle, and the copy step is not run.
        if (value == null) {
            return null;
        }
        // Which element is chosen, and what happens for an empty list or several elements, is
        // decided by getOnlyElement. Its result is then copied like any single handle.
        return personHandleToPersonHandleCopyValueTransformation.transform(context, getOnlyElement(value, context));
    }

}
