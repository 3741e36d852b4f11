package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds an {@link ArtifactHandle} from the values of the handle schema.
 */
public class ArtifactHandleBuilder extends MutableEntity {

	private final ArtifactRepositoryHandle repositoryHandle;

	public ArtifactHandleBuilder(Schema handleSchema, ArtifactRepositoryHandle repositoryHandle) {
		super(handleSchema);
		// Null is rejected here, so every handle has a repository handle for equals and hashCode.
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repository handle");
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/**
	 * A builder with the same schema and repository and no values.
	 */
	public ArtifactHandleBuilder newEmptyBuilder() {
		// Shares the schema and repository; no values are copied.
		return new ArtifactHandleBuilder(getSchema(), repositoryHandle);
	}

	/**
	 * @throws IllegalStateException
	 *             if a required field of the handle has no value
	 */
	public ArtifactHandle create() {
		// Only required fields must be filled; optional ones may stay empty.
		List<String> missing = getSchema().getFields().stream()
				.filter(field -> field.isRequired() && isAttributeEmpty(field)).map(Field::logIdentity)
				.collect(Collectors.toList());
		Preconditions.checkState(missing.isEmpty(), "Artifact handle is missing values for %s", missing);
		return new ArtifactHandle(this);
	}

	@Override
	public <V> ArtifactHandleBuilder setAttribute(Field<V> field, @Nullable V value) {
		// The overrides narrow the return type so setter calls chain on the builder.
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ArtifactHandleBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public ArtifactHandleBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
