package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

/**
 * An abstract base class for transformations from an {@link ContainerLink}.
 * 
 * This is convenient transformation filter providing predicate based filtering.
 * <p>
 * In addition, as part of this filtering, {@link TargetFieldSupportsContainerPredicate} instances that are targeted at
 * a
 * particular {@code ContainerType} value will be used to validate that a particular target {@link Field} can support
 * that link type.
 * 
 * @param <S>
 *            The type of the value the transformation is defined on.
 * @param <T>
 *            The type of the value the transformation produces.
 */
abstract class AbstractFilteringHandleBasedContainerLinkValueTransformation<S, T> extends
		AbstractValueTransformation<S, T> {
	private final TargetFieldSupportsContainerPredicateFactory predicateFactory;

	AbstractFilteringHandleBasedContainerLinkValueTransformation(String id, String label, ValueType<S> sourceType,
			ValueType<T> targetType, TargetFieldSupportsContainerPredicateFactory predicateFactory) {
		super(id, label, sourceType, targetType);
		this.predicateFactory = Preconditions.checkNotNull(predicateFactory);
	}

	/**
	 * Requires a target field; its absence is an IllegalStateException.
	 */
	protected boolean fieldAcceptsValue(ValueTransformationContext context, ContainerLink link) {
		Optional<Field<?>> targetField = context.getTarget().flatMap(EntityContext::getField);
		Preconditions.checkState(targetField.isPresent());

		TargetFieldSupportsContainerPredicate predicate = predicateFactory.create(targetField.get());

		return predicate.test(link);
	}
}
