/*
 * Appends transformed values to a target list's original value, adding only new values that are
 * not yet in the list. The caller's function produces the new values, and the result is an
 * immutable list that starts with the original entries.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.jdt.annotation.Nullable;

public class ListAppendValueTransformer<T> {

    /**
     * Example: original [a, a] and transformed values [a, b, b] give [a, a, b]. The original list
     * is kept as it is, and because the stream runs one element at a time, a duplicate within the
     * new values is dropped once its first copy has been added.
     */
    public <S, R extends T> List<R> transform(ValueTransformationContext context, @Nullable S value,
            BiFunction<ValueTransformationContext, S, List<R>> transformFunction) {
        List<R> list = new ArrayList<>();
        list.addAll(getOriginalValue(context));
        transformFunction.apply(context, value).stream() //
                .filter(Predicates.not(list::contains)) //
                .forEach(list::add);
        return ImmutableList.copyOf(list);
    }

    @SuppressWarnings("unchecked")
    private <R extends T> List<R> getOriginalValue(ValueTransformationContext context) {
        // If there is no target context, or its original value is null, map yields an empty
        // Optional and an empty list is used; otherwise the original value is cast to a list of R
        // without any check.
        return (List<R>) context.getTarget().map(EntityContext::getOriginalValue).orElseGet(ImmutableList::of);
    }
}
