package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

/**
 * An abstract base class for transformations from an {@link ArtifactLink}.
 * 
 * This is convenient transformation filter providing predicate based filtering.
 * <p>
 * In addition, as part of this filtering, {@link TargetFieldSupportsLinkPredicate} instances that are targeted at a
 * particular {@link ArtifactLinkType} value will be used to validate that a particular target {@link Field} can support
 * that link type.
 * 
 * @param <S>
 *            The type of the value the transformation is defined on.
 * @param <T>
 *            The type of the value the transformation produces.
 */
abstract class AbstractFilteringArtifactLinkValueTransformation<S, T> extends AbstractValueTransformation<S, T> {
	private final TargetFieldSupportsLinkPredicateFactory predicateFactory;

	AbstractFilteringArtifactLinkValueTransformation(String id, String label, ValueType<S> sourceType,
			ValueType<T> targetType, TargetFieldSupportsLinkPredicateFactory predicateFactory) {
		super(id, label, sourceType, targetType);
		this.predicateFactory = Preconditions.checkNotNull(predicateFactory);
	}

	/**
	 * Expects the context to have a target with a field; Optional.get throws
	 * NoSuchElementException otherwise.
	 */
	protected boolean fieldAcceptsValue(ValueTransformationContext context, ArtifactLink link) {
		Field<?> targetField = context.getTarget().get().getField().get();

		// A new predicate is built for each call, from the target field.
		return predicateFactory.create(targetField).test(link);
	}

}
