/*
 * Builds a HubContext from a model plus the models a subclass adds as related to it.
 */
package com.selvovo.internal.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;

import javax.inject.Inject;

/**
 * Base class for providers that create contexts for various types
 */
public abstract class ContextProvider<T> {
	private final HubContextService contextService;

	@Inject
	public ContextProvider(HubContextService contextService) {
		this.contextService = Preconditions.checkNotNull(contextService);
	}

	/**
	 * The model goes in first, then related models, into an ImmutableSet, so duplicates are
	 * dropped and insertion order is kept before the array is passed to the context service. A
	 * null model fails with "Must provide a model".
	 */
	public HubContext createContext(T model) {
		Preconditions.checkNotNull(model, "Must provide a model");

		ImmutableSet.Builder<Object> builder = ImmutableSet.builder();
		addModel(builder, model);
		addRelatedModels(builder, model);

		return contextService.create(builder.build().toArray());
	}

	/**
	 * Subclasses may override this to add a different or extra representation of the model.
	 */
	protected void addModel(ImmutableSet.Builder<Object> builder, T model) {
		builder.add(model);
	}

	protected abstract void addRelatedModels(ImmutableSet.Builder<Object> builder, T model);

}
