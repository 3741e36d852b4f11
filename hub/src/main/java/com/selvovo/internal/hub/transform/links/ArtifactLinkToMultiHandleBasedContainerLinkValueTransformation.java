/*
 * Produces multiple container links from an artifact link by giving the single-value
 * artifact-link-to-handle-based-container-link transformation to the
 * SingleToMultiValueTransformation base. The same injected instance also decides which source and
 * target field lists this transformation applies to.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactLinkToMultiHandleBasedContainerLinkValueTransformation extends
		SingleToMultiValueTransformation<ArtifactLink, ContainerLink> {

	/**
	 * Kept as its own field, separate from the base class, so that the constraint check below can
	 * call it.
	 */
	private final ArtifactLinkToHandleBasedContainerLinkValueTransformation delegate;

	@Inject
	ArtifactLinkToMultiHandleBasedContainerLinkValueTransformation(
			ArtifactLinkToHandleBasedContainerLinkValueTransformation artifactLinkToContainerLinkValueTransformation) {
		// The delegate passed to the base constructor is the same instance stored in delegate, so
		// value conversion and field matching use one object.
		super("artifact-link-to-multi-container-link", //$NON-NLS-1$
				"Relationship to Containers", //$NON-NLS-1$
				artifactLinkToContainerLinkValueTransformation);
		this.delegate = artifactLinkToContainerLinkValueTransformation;
	}

	/**
	 * The result is exactly the delegate's answer for the same field lists, so both
	 * transformations always accept the same field pairs.
	 */
	@Override
	protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields,
			List<Field<?>> targetFields) {
		// don't worry about any single/multi attributes - just defer to
		// artifact link to value transformation
		return delegate.satisfiesAdditionalConstraints(sourceFields, targetFields);
	}

}
