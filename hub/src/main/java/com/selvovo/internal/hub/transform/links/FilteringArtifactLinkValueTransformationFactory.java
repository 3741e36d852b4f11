package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.ValueTransformation;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Creates filtering wrappers that all share one field-support predicate factory.
 */
@Component
public class FilteringArtifactLinkValueTransformationFactory {

	private final TargetFieldSupportsLinkPredicateFactory predicateFactory;

	@Inject
	FilteringArtifactLinkValueTransformationFactory(TargetFieldSupportsLinkPredicateFactory predicateFactory) {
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
	public <S> FilteringArtifactLinkValueTransformation<S> create(ValueTransformation<S, ArtifactLink> delegate) {
		// The delegate must not be null; the constructor rejects it through checkNotNull.
		return new FilteringArtifactLinkValueTransformation<S>(delegate, predicateFactory);
	}

}
