/*
 * Appends a copied list of person handles to a target value. It hands ListAppendValueTransformer a
 * copy step that runs the list-to-list copy transformation.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ListAppendValueTransformer;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToMultiPersonHandleAppendValueTransformation
        extends AbstractValueTransformation<List<PersonHandle>, List<PersonHandle>> {

    /**
     * Does the per-list copy; its result, including default-handle deduplication, is what gets
     * appended.
     */
    private final MultiPersonHandleToMultiPersonHandleCopyValueTransformation multiPersonHandleToMultiPersonHandleCopyValueTransformation;

    @Inject
    protected MultiPersonHandleToMultiPersonHandleAppendValueTransformation(
            MultiPersonHandleToMultiPersonHandleCopyValueTransformation multiPersonHandleToPersonHandleCopyValueTransformation) {
        super("multi-person-to-multi-person-append", "Append",
                ValueType.createMultiValueType(PersonHandle.class), ValueType.createMultiValueType(PersonHandle.class));
        this.multiPersonHandleToMultiPersonHandleCopyValueTransformation = Preconditions.checkNotNull(
                multiPersonHandleToPersonHandleCopyValueTransformation);
    }

    @Override
    @Nullable
    public List<PersonHandle> transform(ValueTransformationContext context, @Nullable List<PersonHandle> value)
            throws ValidationException {
        // A new append helper is created per call and given copyTransform as the function that
        // produces the list to append.
        return new ListAppendValueTransformer<>().transform(context, value, this::copyTransform);
    }

    @Nullable
    private List<PersonHandle> copyTransform(ValueTransformationContext context, @Nullable List<PersonHandle> value) {
        // A null source becomes an empty list, so the append step receives nothing to add rather
        // than null.
        if (value == null) {
            return Collections.emptyList();
        }
        return multiPersonHandleToMultiPersonHandleCopyValueTransformation.transform(context, value);
    }

}
