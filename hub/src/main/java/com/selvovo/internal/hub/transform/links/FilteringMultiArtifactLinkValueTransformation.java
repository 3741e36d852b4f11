/*
 * Wraps a transformation that yields a list of artifact links and keeps only the links that the
 * base class fieldAcceptsValue accepts for the context. A null list from the delegate is treated
 * as empty. The result is a new list in the delegate's order, built on every call, so this method
 * returns an empty list rather than null.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class FilteringMultiArtifactLinkValueTransformation<S> extends
		AbstractFilteringArtifactLinkValueTransformation<S, List<ArtifactLink>> {

	private final ValueTransformation<S, List<ArtifactLink>> delegate;

	@Inject
	FilteringMultiArtifactLinkValueTransformation(ValueTransformation<S, List<ArtifactLink>> delegate,
			TargetFieldSupportsLinkPredicateFactory predicateFactory) {
		super("filtered-" + Preconditions.checkNotNull(delegate).getId(), //$NON-NLS-1$
				MessageFormat.format(
						"{0} (Filtered)", //$NON-NLS-1$
						delegate.getLabel()), delegate.getSourceType(), delegate.getTargetType(), predicateFactory);
		this.delegate = delegate;
	}

	@Override
	@Nullable
	public List<ArtifactLink> transform(ValueTransformationContext context, @Nullable S value)
			throws ValidationException {
		// firstNonNull swaps a null delegate result for an empty list, so the stream below never
		// sees null and the output is an empty list.
		List<ArtifactLink> targetValue = MoreObjects.firstNonNull(delegate.transform(context, value),
				ImmutableList.of());

		// Each link is tested on its own and the delegate's list is left unchanged. For example,
		// with [a, b, c] where b is rejected, the result is a new list [a, c].
		return targetValue.stream()
				.filter(link -> fieldAcceptsValue(context, link))
				.collect(Collectors.toList());
	}

}
