/*
 * Wraps a transformation that yields one ArtifactLink and replaces its result with null when the
 * base class fieldAcceptsValue rejects it for the context. The predicate factory passed to the
 * base supplies that check. The wrapper copies the delegate's source and target types, and derives
 * its ID and label from the delegate's.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class FilteringArtifactLinkValueTransformation<S> extends
		AbstractFilteringArtifactLinkValueTransformation<S, ArtifactLink> {

	private final ValueTransformation<S, ArtifactLink> delegate;

	FilteringArtifactLinkValueTransformation(ValueTransformation<S, ArtifactLink> delegate,
			TargetFieldSupportsLinkPredicateFactory predicateFactory) {
		// checkNotNull runs before getId, so a null delegate fails here. A delegate with ID "foo"
		// and label "Foo" gives ID "filtered-foo" and label "Foo (Filtered)".
		super("filtered-" + Preconditions.checkNotNull(delegate).getId(), //$NON-NLS-1$
				MessageFormat.format(
						"{0} (Filtered)", //$NON-NLS-1$
						delegate.getLabel()), delegate.getSourceType(), delegate.getTargetType(), predicateFactory);
		this.delegate = delegate;
	}

	@Override
	@Nullable
	public ArtifactLink transform(ValueTransformationContext context, @Nullable S value) throws ValidationException {
		// A null from the delegate is returned as is, without being checked.
		ArtifactLink targetValue = delegate.transform(context, value);

		if (targetValue != null) {
			// Check to see if target field can receive this value
			if (!fieldAcceptsValue(context, targetValue)) {
				// A rejected link becomes null instead of causing an error, so the target field
				// simply receives no value.
				targetValue = null;
			}
		}

		return targetValue;
	}

}
