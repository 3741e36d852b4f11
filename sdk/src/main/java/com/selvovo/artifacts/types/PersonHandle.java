package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Refers to a person of a repository by the attributes that identify them, such as an id or user
 * name. Handles are equal when repository, schema and values are equal.
 */
public class PersonHandle extends Entity {

	/**
	 * Null for persons of no repository, such as logical persons.
	 */
	@Nullable
	private final ArtifactRepositoryHandle repositoryHandle;

	PersonHandle(PersonHandleBuilder builder) {
		super(builder.getSchema(), builder);
		this.repositoryHandle = builder.getRepositoryHandleOrNull();
	}

	/**
	 * The repository of the person.
	 *
	 * @throws IllegalStateException
	 *             if the person belongs to no repository
	 */
	public ArtifactRepositoryHandle getRepositoryHandle() {
		// The checkNotNull after it cannot fail; it only narrows the nullable field for the null
		// analysis.
		Preconditions.checkState(repositoryHandle != null, "Person %s belongs to no repository", this);
		return Preconditions.checkNotNull(repositoryHandle);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Handles with equal values but different repositories are not equal. The cast is reached
		// only when valueEquals holds.
		return valueEquals(obj) && Objects.equals(repositoryHandle, ((PersonHandle) obj).repositoryHandle);
	}

	@Override
	public int hashCode() {
		// Includes the repository, matching equals.
		return Objects.hash(valueHashCode(), repositoryHandle);
	}
}
