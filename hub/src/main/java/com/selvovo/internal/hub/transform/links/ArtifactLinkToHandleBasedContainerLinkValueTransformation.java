/*
 * Turns an ArtifactLink into a ContainerLink for the same target artifact. First it builds a probe
 * ContainerLink holding the link's target and asks the inherited predicate whether the target
 * field accepts it. A rejected link gives null rather than an error. An accepted link is resolved
 * by the container lookup service from the target handle. Field pairs are accepted only when
 * ContainerLinkTypePredicate.isHandleBased() holds for the target field.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactLinkToHandleBasedContainerLinkValueTransformation extends
		AbstractFilteringHandleBasedContainerLinkValueTransformation<ArtifactLink, ContainerLink> {
	private final ContainerLookupService containerLookupService;

	@Inject
	ArtifactLinkToHandleBasedContainerLinkValueTransformation(ContainerLookupService containerLookupService,
			TargetFieldSupportsContainerPredicateFactory predicateFactory) {
		super("artifact-link-to-container-link", "Relationship to Container", ValueType.create(ArtifactLink.class),
				ValueType.create(ContainerLink.class), predicateFactory);
		this.containerLookupService = Preconditions.checkNotNull(containerLookupService);
	}

	@Override
	@Nullable
	public ContainerLink transform(ValueTransformationContext context, @Nullable ArtifactLink value)
			throws ValidationException {
		if (value == null) {
			return null;
		}

		// The inherited check requires the context to name a target field; without one, checkState
		// throws an IllegalStateException.
		if (!fieldAcceptsValue(context, createProbeContainerLink(value))) {
			return null;
		}

		return containerLookupService.lookupByArtifactHandle(value.getTarget());
	}

	private ContainerLink createProbeContainerLink(ArtifactLink value) {
		// Only the target matters for the predicate test, so the probe's summary is left empty.
		return ContainerLink.newBuilder().summary("").target(value.getTarget()).create();
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
		// isSingleFieldSatisfyingPredicate checks the source and target field lists. The lambda
		// ignores the source field and tests only whether the target field is handle based.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(targetField));
	}
}
