/*
 * Turns a container link into its summary text exactly as stored, without resolving it against any
 * repository. The reverse direction goes from a String to a list of container links.
 * ReverseTransformations builds it from this instance and a
 * StringToContainerLinkValueTransformation that shares the injected service locator, so the
 * locator is needed only on the reverse path.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ContainerLinkToStringValueTransformation extends AbstractValueTransformation<ContainerLink, String> {

	/**
	 * Not used by transform; it is passed only to the reverse
	 * StringToContainerLinkValueTransformation.
	 */
	private final Provider<ArtifactServiceLocator> artifactServiceLocator;

	@Inject
	ContainerLinkToStringValueTransformation(Provider<ArtifactServiceLocator> artifactServiceLocator) {
		super("container-link-to-label-string", //$NON-NLS-1$
				"Container to String (by Label)", //$NON-NLS-1$
				ValueType.create(ContainerLink.class), ValueType.create(String.class));
		this.artifactServiceLocator = artifactServiceLocator;
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable ContainerLink value)
			throws ValidationException {
		// A null link gives null; otherwise the summary is returned as is, so a link whose summary
		// is "Release 2" becomes "Release 2".
		if (value == null) {
			return null;
		}
		// Return whatever the user entered - do not resolve it to anything
		// else. Resolution will only occur when the name is converted to a
		// container link.
		return value.getSummary();
	}

	/**
	 * Each call builds a new StringToContainerLinkValueTransformation. The reverse produces
	 * List<ContainerLink> even though the forward direction takes a single link.
	 */
	@Override
	public Optional<ValueTransformation<String, List<ContainerLink>>> getReverseTransformation() {
		return ReverseTransformations.createReverseSingleToMultiTransformation(this,
				new StringToContainerLinkValueTransformation(artifactServiceLocator));
	}

}
