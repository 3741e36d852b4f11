/*
 * Mutable base for building collection configurations. It holds the id, name, description and
 * artifact model id, filled either field by field through chaining setters or all at once from an
 * existing Collection, and it leaves create() to subclasses. validate() reports problems as a
 * ValidationStatus instead of throwing.
 */
package com.selvovo.hub.collection;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder for a collection - which is basically a set of offerings - along with associated data models
 * 
 * This is an abstract builder base class for collection types.
 */
public abstract class CollectionBuilder  {
	@Nullable
	private String id;
	@Nullable
	private String name;
	@Nullable
	private String description;
	@Nullable
	private String artifactModelId;

	/**
	 * Copy constructor
	 * @param collection
	 *            The collection from which to construct this builder
	 */
	protected CollectionBuilder(Collection collection) {
		// Only the collection itself is checked for null, and any of the values copied from it may
		// be null.
		Preconditions.checkNotNull(collection, "Must provide a collection");
		this.id = collection.getId();
		this.name = collection.getName();
		this.description = collection.getDescription();
		this.artifactModelId = collection.getArtifactModelId();
	}

	/**
	 * Default constructor
	 */
	protected CollectionBuilder() {
	}

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getArtifactModelId() {
		return artifactModelId;
	}

	/**
	 * Setters accept null and return this builder typed as the base class, so a chain that needs
	 * subclass methods must call those first or cast.
	 */
	public CollectionBuilder id(@Nullable String id) {
		this.id = id;
		return this;
	}

	public CollectionBuilder name(@Nullable String name) {
		this.name = name;
		return this;
	}

	public CollectionBuilder description(@Nullable String description) {
		this.description = description;
		return this;
	}

	public CollectionBuilder artifactModelId(@Nullable String artifactModelId) {
		this.artifactModelId = artifactModelId;
		return this;
	}

	public abstract Collection create();

	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		// A null or empty name adds one error with no fields attached. A blank name such as a
		// single space passes this check.
		if (Strings.isNullOrEmpty(name)) {
			status.addError("Name must be specified.", new Field<?>[0]);
		}
		return status;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this.getClass())
			.add("id", id)
			.add("name", name)
			.add("description", description)
			.toString();
	}
}
