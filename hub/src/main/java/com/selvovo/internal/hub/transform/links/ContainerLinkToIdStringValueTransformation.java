/*
 * Turns a container link into an ID string. A link with no target returns its own ID unchanged. A
 * link with a target returns the FORMATTED_ID standard field of that target, read through the base
 * class getStandardField with the injected ArtifactProvider.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ContainerLinkToIdStringValueTransformation extends
		AbstractArtifactHandleToEntityFieldValueTransformation<ContainerLink, String> {

	@Inject
	ContainerLinkToIdStringValueTransformation(Provider<ArtifactProvider> artifactProvider) {
		super("container-link-to-id-string", //$NON-NLS-1$
				"Container to ID", //$NON-NLS-1$
				ContainerLink.class, String.class, StandardFields.FORMATTED_ID, artifactProvider);
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable ContainerLink value)
			throws ValidationException {
		// A null link gives null before any lookup takes place.
		if (value == null) {
			return null;
		}
		if (value.getTarget() == null) {
			// use this value directly
			return value.getId();
		} else {
			// getTarget is read a second time here, so checkNotNull narrows the @Nullable result
			// for the null analysis. It throws NullPointerException if that second read returns
			// null.
			return getStandardField(Preconditions.checkNotNull(value.getTarget()));
		}
	}
}
