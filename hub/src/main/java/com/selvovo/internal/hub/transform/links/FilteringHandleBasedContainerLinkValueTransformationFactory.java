package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformation;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Creates filtering wrappers for container links that all share one predicate factory.
 */
@Component
public class FilteringHandleBasedContainerLinkValueTransformationFactory {

	private final TargetFieldSupportsContainerPredicateFactory predicateFactory;

	@Inject
	FilteringHandleBasedContainerLinkValueTransformationFactory(
			TargetFieldSupportsContainerPredicateFactory predicateFactory) {
		this.predicateFactory = Preconditions.checkNotNull(predicateFactory);
	}

	/**
	 * @param delegate
	 *            the underlying value transformation whose output is checked
	 * @return a {@link ValueTransformation} that performs processing of the
	 *         provided {@link ValueTransformation}, but will drop the output
	 *         value if and only if the output value is not permitted by the
	 *         target field
	 */
	public <S> FilteringHandleBasedContainerLinkValueTransformation<S> create(
			ValueTransformation<S, ContainerLink> delegate) {
		// A null delegate is rejected by the constructor through checkNotNull.
		return new FilteringHandleBasedContainerLinkValueTransformation<S>(delegate, predicateFactory);
	}

}
