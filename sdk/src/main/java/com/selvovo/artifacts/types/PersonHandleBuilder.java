package com.selvovo.artifacts.types;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link PersonHandle} to a person of a repository.
 */
public class PersonHandleBuilder extends MutableEntity {

	/**
	 * Fixed for the builder's life and passed to every handle it creates.
	 */
	@Nullable
	private final ArtifactRepositoryHandle repositoryHandle;

	/**
	 * @param repositoryHandle
	 *            the repository of the persons, null for persons of no repository
	 */
	protected PersonHandleBuilder(Schema schema, @Nullable ArtifactRepositoryHandle repositoryHandle) {
		// A null repository makes getRepositoryHandle() throw on the handles built here.
		super(schema);
		this.repositoryHandle = repositoryHandle;
	}

	/** A new builder with the same schema and repository, and no values. */
	public PersonHandleBuilder newEmptyBuilder() {
		// Keeps the repository, so new handles stay in the same repository.
		return new PersonHandleBuilder(getSchema(), repositoryHandle);
	}

	@Nullable
	ArtifactRepositoryHandle getRepositoryHandleOrNull() {
		return repositoryHandle;
	}

	/** Sets the id of the person. */
	public PersonHandleBuilder id(String id) {
		// Goes through the PersonFields template, resolved against this builder's schema.
		return setAttribute(PersonFields.ID, id);
	}

	/** Sets the name of the person to show. */
	public PersonHandleBuilder displayName(String displayName) {
		return setAttribute(PersonFields.DISPLAY_NAME, displayName);
	}

	public PersonHandle create() {
		return new PersonHandle(this);
	}

	@Override
	public <V> PersonHandleBuilder setAttribute(Field<V> field, @Nullable V value) {
		// Returns this builder type so calls can be chained.
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> PersonHandleBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public PersonHandleBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
