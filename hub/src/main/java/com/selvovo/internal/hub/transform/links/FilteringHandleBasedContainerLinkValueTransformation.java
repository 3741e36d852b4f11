/*
 * Wraps a transformation that yields one ContainerLink and replaces its result with null when the
 * base class fieldAcceptsValue rejects it for the context, using the injected container predicate
 * factory. Its ID and label are "filtered-" plus the delegate ID and the delegate label plus "
 * (Filtered)". It also limits where it applies: only target fields that ContainerLinkTypePredicate
 * marks as handle-based qualify.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class FilteringHandleBasedContainerLinkValueTransformation<S> extends
		AbstractFilteringHandleBasedContainerLinkValueTransformation<S, ContainerLink> {

	private final ValueTransformation<S, ContainerLink> delegate;

	FilteringHandleBasedContainerLinkValueTransformation(ValueTransformation<S, ContainerLink> delegate,
			TargetFieldSupportsContainerPredicateFactory predicateFactory) {
		// A null delegate fails at checkNotNull, before getId or getLabel is called.
		super("filtered-" + Preconditions.checkNotNull(delegate).getId(), //$NON-NLS-1$
				MessageFormat.format("{0} (Filtered)", //$NON-NLS-1$
						delegate.getLabel()), delegate.getSourceType(), delegate.getTargetType(), predicateFactory);
		this.delegate = delegate;
	}

	@Override
	@Nullable
	public ContainerLink transform(ValueTransformationContext context, @Nullable S value) throws ValidationException {
		// A null from the delegate skips the acceptance check and is returned as null.
		ContainerLink targetValue = delegate.transform(context, value);

		if (targetValue != null) {
			// Check to see if target field can receive this value
			if (!fieldAcceptsValue(context, targetValue)) {
				// The link is dropped, not reported, when the target field does not accept it.
				targetValue = null;
			}
		}

		return targetValue;
	}

	/**
	 * The pair predicate ignores the source field and tests only whether the target field has the
	 * TARGET_ATTRIBUTE_VALUE constraint. How the two lists are paired up is left to
	 * isSingleFieldSatisfyingPredicate.
	 */
	@Override
	protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(targetField));
	}

}
