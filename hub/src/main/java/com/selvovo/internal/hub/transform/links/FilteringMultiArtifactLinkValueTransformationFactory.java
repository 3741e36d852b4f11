package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Creates list-filtering wrappers that all share one predicate factory.
 */
@Component
public class FilteringMultiArtifactLinkValueTransformationFactory {

	private final TargetFieldSupportsLinkPredicateFactory predicateFactory;

	@Inject
	FilteringMultiArtifactLinkValueTransformationFactory(TargetFieldSupportsLinkPredicateFactory predicateFactory) {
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
	public <S> FilteringMultiArtifactLinkValueTransformation<S> create(
			ValueTransformation<S, List<ArtifactLink>> delegate) {
		// A null delegate is rejected by the constructor through checkNotNull.
		return new FilteringMultiArtifactLinkValueTransformation<S>(delegate, predicateFactory);
	}

}
