/*
 * Base class for transformations that read one standard field, as the target type, from the
 * artifact a handle points to. getStandardField first checks the handle's own schema. Only when
 * the field is absent does it fetch the artifact with that field included through the provider,
 * then read it there. An invalid artifact gives null. A schema without the field, or a null field
 * value, raises a validation exception.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.type.ValueType;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractArtifactHandleToEntityFieldValueTransformation<S, T> extends
		AbstractValueTransformation<S, T> {
	/**
	 * get() is called at each fetch, so the ArtifactProvider is obtained only when a handle lacks
	 * the field.
	 */
	private final Provider<ArtifactProvider> artifactProvider;
	private final StandardField standardField;

	protected AbstractArtifactHandleToEntityFieldValueTransformation(String id, String label, Class<S> sourceType,
			Class<T> targetType, StandardField standardField, Provider<ArtifactProvider> artifactProvider) {
		super(id, label, ValueType.create(sourceType), ValueType.create(targetType));
		this.artifactProvider = Preconditions.checkNotNull(artifactProvider);
		this.standardField = Preconditions.checkNotNull(standardField);
	}

	@Nullable
	protected T getStandardField(ArtifactHandle handle) {
		// A handle whose schema already has the field is read directly with no retrieval. If that
		// value is null, this throws instead of falling back to a fetch.
		if (hasStandardField(handle)) {
			return getStandardFieldValue(handle);
		}
		Artifact artifact;
		try {
			// retrieve the artifact including the standard field
			artifact = artifactProvider.get().retrieveArtifactWithStandardFields(handle, standardField);
		} catch (InvalidArtifactEventException ex) {
			// artifact is invalid
			return null;
		}

		// check for field existence
		if (!hasStandardField(artifact)) {
			// artifact does not have the desired standard field
			throw ValidationStatus.builder().add("Artifact schema has no {0} field.", standardField.getLabel())
					.toException();
		}

		// return field value
		return getStandardFieldValue(artifact);
	}

	private boolean hasStandardField(Entity entity) {
		// The schema lookup is keyed by both the standard field and the target type's class.
		return entity.getSchema().getField(standardField, getTargetType().getType()) != null;
	}

	private T getStandardFieldValue(Entity entity) {
		// The attribute is requested as the target type, so T always matches the targetType class
		// given to the constructor.
		T value = entity.getAttribute(standardField, getTargetType().getType());
		// throw an exception if we have no value for the standard field
		if (value == null) {
			throw ValidationStatus.builder().add("Artifact has no {0}.", standardField.getLabel()).toException();
		}
		return value;
	}

}
