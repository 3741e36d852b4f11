/*
 * Copies a list of person handles into a new list. Each handle passes through the single-handle
 * copy transformation, and handles it maps to null are dropped. Repeats of the context's default
 * handle are then collapsed to one. A null input gives an empty immutable list before the collapse
 * step, so the result is never null.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToMultiPersonHandleCopyValueTransformation
        extends AbstractValueTransformation<List<PersonHandle>, List<PersonHandle>> {

    private final PersonHandleToPersonHandleCopyValueTransformation personHandleToPersonHandleCopyValueTransformation;

    @Inject
    MultiPersonHandleToMultiPersonHandleCopyValueTransformation(
            PersonHandleToPersonHandleCopyValueTransformation personHandleToPersonHandleCopyValueTransformation) {
        super("multi-person-handle-to-multi-person-handle", "Copy",
                ValueType.createMultiValueType(PersonHandle.class), ValueType.createMultiValueType(PersonHandle.class));
        this.personHandleToPersonHandleCopyValueTransformation = Preconditions.checkNotNull(
                personHandleToPersonHandleCopyValueTransformation);
    }

    @Override
    @Nullable
    public List<PersonHandle> transform(ValueTransformationContext context,
            @Nullable List<PersonHandle> value) throws ValidationException {

        // Null input becomes an empty immutable list. Otherwise the mapped, null-filtered list is
        // a new mutable list in input order.
        List<PersonHandle> transformedValue = Optional.ofNullable(value)
                .map(transformHandles(context))
                .orElse(ImmutableList.of());

        // The default handle comes from the context, so deduplication depends on the context the
        // caller passes in.
        Optional<PersonHandle> defaultPersonHandle = context.getDefaultPersonHandle();
        return removeDuplicateDefaultPersonHandles(transformedValue, defaultPersonHandle);
    }

    private Function<List<PersonHandle>, List<PersonHandle>> transformHandles(ValueTransformationContext context) {
        // Nulls are removed after mapping, so the output can be shorter than the input; for
        // example, [A, X, B] with X copied to null gives [A, B].
        return personHandles -> personHandles.stream()
                .map(transformHandle(context))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private Function<PersonHandle, PersonHandle> transformHandle(ValueTransformationContext context) {
        return personHandle -> personHandleToPersonHandleCopyValueTransformation.transform(context, personHandle);
    }

    private List<PersonHandle> removeDuplicateDefaultPersonHandles(List<PersonHandle> transformedValue,
            Optional<PersonHandle> defaultPersonHandle) {
        // Without a default handle, or with none in the list, the list is returned as is, and
        // duplicates of other handles are kept.
        if (defaultPersonHandle.isPresent() && transformedValue.contains(defaultPersonHandle.get())) {
            // indexOf returns the first position, which the contains check guarantees is not -1.
            int firstDefaultPersonIndex = transformedValue.indexOf(defaultPersonHandle.get());
            // Everything up to and including the first default is kept, and later equal entries
            // are filtered out. For example, [A, D, B, D, C] with default D becomes [A, D, B, C].
            return Streams.concat(
                    transformedValue.stream().limit(firstDefaultPersonIndex + 1),
                    transformedValue.stream()
                            .skip(firstDefaultPersonIndex + 1)
                            .filter(personHandle -> !personHandle.equals(defaultPersonHandle.get())))
                    .collect(Collectors.toList());
        }
        return transformedValue;
    }

}
