/*
 * Chains two transformations so the first one's output feeds the second, presenting the pair as
 * one transformation from the first's source type to the second's target type. Without an explicit
 * id, the id joins both ids with "-and-". Both steps receive the same context, and a null from the
 * first step is passed on to the second step unchanged.
 */
package com.selvovo.internal.hub.transform;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CompositeValueTransformation<S, X, T> extends AbstractValueTransformation<S, T> {

    private final ValueTransformation<S, X> firstTransformation;

    private final ValueTransformation<X, T> secondTransformation;

    public CompositeValueTransformation(String label, ValueTransformation<S, X> first, ValueTransformation<X, T> second) {
        // For parts with ids "a" and "b" the id becomes "a-and-b".
        this(MessageFormat.format("{0}-and-{1}", first.getId(), second.getId()), label, first, second);
    }

    public CompositeValueTransformation(String id, String label, ValueTransformation<S, X> first,
            ValueTransformation<X, T> second) {
        // Null parts are rejected here, before either field is assigned.
        super(id, label, checkNotNull(first).getSourceType(), checkNotNull(second).getTargetType());
        this.firstTransformation = first;
        this.secondTransformation = second;
    }

    @Override
    public @Nullable T transform(ValueTransformationContext context, @Nullable S value) throws ValidationException {
        X intermediateValue = firstTransformation.transform(context, value);
        return secondTransformation.transform(context, intermediateValue);

    }

    /**
     * Lists the parts in order, first then second.
     */
    public List<ValueTransformation<?, ?>> getTransformations() {
        return ImmutableList.of(firstTransformation, secondTransformation);
    }
}
