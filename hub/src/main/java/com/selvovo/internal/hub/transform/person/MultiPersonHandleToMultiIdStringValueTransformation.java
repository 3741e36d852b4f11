/*
 * Converts a list of person handles to a list of ID strings by running each handle through the
 * single-handle ID transformation.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToMultiIdStringValueTransformation
        extends AbstractValueTransformation<List<PersonHandle>, List<String>> {

    private final PersonHandleToIdStringValueTransformation personHandleToIdStringValueTransformation;

    @Inject
    protected MultiPersonHandleToMultiIdStringValueTransformation(
            PersonHandleToIdStringValueTransformation personHandleToIdStringValueTransformation) {
        super("multi-person-to-multi-string-by-id", "Persons to Strings (ID)",
                ValueType.createMultiValueType(PersonHandle.class), ValueType.createMultiValueType(String.class));
        this.personHandleToIdStringValueTransformation = Preconditions.checkNotNull(personHandleToIdStringValueTransformation);
    }

    @Override
    @Nullable
    public List<String> transform(ValueTransformationContext context,
            @Nullable List<PersonHandle> value) throws ValidationException {
        // A null input list yields an empty immutable list, never null, so callers can iterate the
        // result directly.
        if (value == null) {
            return ImmutableList.of();
        }
        // The output keeps input order and length: element i is the ID string of handle i. Null
        // results from the delegate are kept rather than dropped, and an exception from the
        // delegate on any handle aborts the whole list.
        return value.stream()
                .map(handle -> personHandleToIdStringValueTransformation.transform(context, handle))
                .collect(Collectors.toList());
    }

}
