/*
 * Wraps another transformation that yields a list of container links and keeps only the links the
 * target field accepts. The delegate supplies the source and target types, and the id and label
 * are derived from its own. The injected predicate factory goes to the superclass, whose
 * fieldAcceptsValue is applied to each link in turn. The wrapper only applies where the target
 * field is a handle-based container link field.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class FilteringMultiHandleBasedContainerLinkValueTransformation<S>
        extends AbstractFilteringHandleBasedContainerLinkValueTransformation<S, List<ContainerLink>> {

    private final ValueTransformation<S, List<ContainerLink>> delegate;

    @SuppressWarnings("null")
    @Inject
    FilteringMultiHandleBasedContainerLinkValueTransformation(
            ValueTransformation<S, List<ContainerLink>> delegate,
            TargetFieldSupportsContainerPredicateFactory predicateFactory) {
        // checkNotNull runs inside the super call, so a null delegate fails before its other
        // getters are read. For example, a delegate with id "links" and label "Links" gives
        // "filtered-links" and "Links (Filtered)".
        super("filtered-" + checkNotNull(delegate).getId(),
                MessageFormat.format("{0} (Filtered)", delegate.getLabel()), delegate.getSourceType(), delegate
                        .getTargetType(), predicateFactory);
        this.delegate = delegate;
    }

    @Override
    public @Nullable List<ContainerLink> transform(ValueTransformationContext context, @Nullable S value)
            throws ValidationException {
        // A null result from the delegate becomes an empty list, so this method returns a list
        // rather than null. Surviving links keep their original order.
        List<ContainerLink> targetValue = MoreObjects.firstNonNull(delegate.transform(context, value),
                ImmutableList.of());
        return targetValue.stream() //
                .filter(link -> fieldAcceptsValue(context, link)) //
                .collect(Collectors.toList());
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // Only the target field is tested here. The source field passed to the lambda is ignored.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate( //
                sourceFields, targetFields, (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased()
                        .test(targetField));
    }
}
