/*
 * Specialises the handle-based field reader for ArtifactLink sources. transform takes the link's
 * target handle and returns that artifact's standard field value, or null for a null link.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractArtifactLinkToEntityFieldValueTransformation<T> extends
		AbstractArtifactHandleToEntityFieldValueTransformation<ArtifactLink, T> {
	@Inject
	protected AbstractArtifactLinkToEntityFieldValueTransformation(String id, String label, Class<T> targetType,
			StandardField standardField, Provider<ArtifactProvider> artifactProvider) {
		super(id, label, ArtifactLink.class, targetType, standardField, artifactProvider);
	}

	@Override
	@Nullable
	public T transform(ValueTransformationContext context, @Nullable ArtifactLink value) throws ValidationException {
		if (value == null) {
			return null;
		}
		// The context is not used; only the link's target handle decides the result.
		return getStandardField(value.getTarget());
	}
}
