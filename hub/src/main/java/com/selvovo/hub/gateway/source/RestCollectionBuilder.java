/*
 * Mutable fluent builder for RestCollection. Each setter stores the path, token, field-repository
 * list or transformation script id and returns this, so calls can be chained. create() passes the
 * builder itself to the RestCollection constructor, which reads the values back through the
 * getters. The inherited id, name, description and artifact model setters are overridden only to
 * narrow their return type to this class.
 */
package com.selvovo.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.CollectionBuilder;

import java.util.List;
import java.util.UUID;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class RestCollectionBuilder extends CollectionBuilder {
	@Nullable
	private String path;

	@Nullable
	private String token;

	/**
	 * Starts as an empty immutable list, so a builder whose setter was never called yields a
	 * collection with no field repositories.
	 */
	private List<ModelFieldRepository> modelFieldRepositories = ImmutableList.of();

	@Nullable
	private String payloadTransformationScriptId;

	protected RestCollectionBuilder() {
	}

	/**
	 * Seeds the path, token and script id from an existing collection. A null collection fails
	 * with NullPointerException inside the super call's argument, before any field is read.
	 */
	protected RestCollectionBuilder(RestCollection restCollection) {
		super(Preconditions.checkNotNull(restCollection, "Must provide a restCollection"));

		this.path = restCollection.getPath();
		this.token = restCollection.getToken();
		this.payloadTransformationScriptId = restCollection.getPayloadTransformationScriptId();
	}

	public @Nullable
	String getPath() {
		return path;
	}

	public @Nullable
	String getToken() {
		return token;
	}

	/**
	 * Returns a new immutable copy on each call, so later changes to the list given to the setter
	 * do not reach a built collection. ImmutableList.copyOf throws if the list holds a null
	 * element.
	 */
	public List<ModelFieldRepository> getModelFieldRepositories() {
		return ImmutableList.copyOf(modelFieldRepositories);
	}

	public @Nullable
	String getPayloadTransformationScriptId() {
		return payloadTransformationScriptId;
	}

	@Override
	@NonNull
	public RestCollectionBuilder id(@Nullable String id) {
		super.id(id);
		return this;
	}

	@Override
	@NonNull
	public RestCollectionBuilder name(@Nullable String name) {
		super.name(name);
		return this;
	}

	@Override
	@NonNull
	public RestCollectionBuilder description(@Nullable String description) {
		super.description(description);
		return this;
	}

	public RestCollectionBuilder path(@Nullable String path) {
		this.path = path;
		return this;
	}

	public RestCollectionBuilder token(@Nullable String token) {
		this.token = token;
		return this;
	}

	public RestCollectionBuilder modelFieldRepositories(List<ModelFieldRepository> modelFieldRepositories) {
		this.modelFieldRepositories = modelFieldRepositories;
		return this;
	}

	@Override
	public RestCollectionBuilder artifactModelId(@Nullable String artifactModelId) {
		super.artifactModelId(artifactModelId);
		return this;
	}

	public RestCollectionBuilder payloadTransformationScriptId(@Nullable String payloadTransformationScriptId) {
		this.payloadTransformationScriptId = payloadTransformationScriptId;
		return this;
	}

	@Override
	@NonNull
	public RestCollection create() {
		String restCollectionId = getId();
		// With no id set, a random UUID string becomes the id. For example, two create() calls on
		// the same id-less builder give two collections with different ids.
		if (restCollectionId == null) {
			restCollectionId = UUID.randomUUID().toString();
		}
		return new RestCollection(this, restCollectionId);
	}
}
