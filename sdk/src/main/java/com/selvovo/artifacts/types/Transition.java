package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.TransitionFields;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A workflow transition that can be performed on an artifact of a repository, with the values to
 * perform it with. Transitions are equal when repository, schema and values are equal.
 */
public class Transition extends Entity {

	private final ArtifactRepositoryHandle repositoryHandle;

	Transition(TransitionBuilder builder) {
		super(builder.getSchema(), builder);
		// Every transition keeps a non-null handle, which equals and hashCode rely on.
		this.repositoryHandle = Preconditions.checkNotNull(builder.getRepositoryHandle());
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/** The id of the transition, or null when the schema has no id field or it is empty. */
	@Nullable
	public String getId() {
		// The schema is asked first, so a schema without an id field yields null instead of
		// reaching getAttribute.
		return getSchema().hasField(TransitionFields.ID) ? getAttribute(TransitionFields.ID) : null;
	}

	/** The label of the transition, or null when the schema has no label field or it is empty. */
	@Nullable
	public String getLabel() {
		return getSchema().hasField(TransitionFields.LABEL) ? getAttribute(TransitionFields.LABEL) : null;
	}

	/** A builder holding the repository, schema and values of this transition, with no changed fields. */
	public TransitionBuilder copy() {
		return new TransitionBuilder(this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Two transitions with the same schema and values still differ when they belong to
		// different repositories.
		return valueEquals(obj) && repositoryHandle.equals(((Transition) obj).repositoryHandle);
	}

	@Override
	public int hashCode() {
		// Hashes the same parts that equals compares, so equal transitions hash alike.
		return Objects.hash(valueHashCode(), repositoryHandle);
	}
}
