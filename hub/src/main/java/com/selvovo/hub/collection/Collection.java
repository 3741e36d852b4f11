package com.selvovo.hub.collection;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.configuration.change.EntityAction;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This is the configuration object for a collection - which is basically a set of offerings - along with associated
 * data models
 * 
 * This is an abstract base class for collection types.
 */
public abstract class Collection {

	private final String id;

	@Nullable
	private final String name;

	@Nullable
	private final String artifactModelId;

	@Nullable
	private final String description;

	/**
	 * Constructor
	 * 
	 * @param collectionBuilder
	 *            The builder from which to construct the object
	 * @param id
	 *            The id of the collection
	 */
	protected Collection(CollectionBuilder collectionBuilder, String id) {
		// The id is required, while name, description and artifact model id may be null.
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.name = Preconditions.checkNotNull(collectionBuilder, "Must provide a collectionBuilder").getName();
		this.description = collectionBuilder.getDescription();
		this.artifactModelId = collectionBuilder.getArtifactModelId();
	}

	@Id
	public String getId() {
		return id;
	}

	@Unique(value = "Name")
	@Label
	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	/**
	 * Deleting the referenced artifact model updates this collection rather than deleting it.
	 */
	@References(target = ArtifactModel.class, targetDeleteConsequence = EntityAction.UPDATE)
	@Nullable
	public String getArtifactModelId() {
		return artifactModelId;
	}

	public abstract CollectionBuilder copy();
	
	/**
	 * Validation runs on a builder copy so the builder's rules also apply to stored collections.
	 */
	public ValidationStatus validate() {
		return copy().validate();
	}
	
	@Override
	public String toString() {
		// The label always reads RepositoryCollection, whatever the concrete subclass is.
		return MoreObjects.toStringHelper(RepositoryCollection.class)
			.add("id", id)
			.add("name", name)
			.add("description", description)
			.toString();
	}
}
