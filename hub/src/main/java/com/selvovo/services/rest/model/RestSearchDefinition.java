/*
 * Immutable pairing of a search type option with an entity. Both are required.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

public class RestSearchDefinition {
	private final RestOption searchType;
	private final RestEntity entity;

	public RestSearchDefinition(RestOption searchType, RestEntity entity) {
		// Both checks run before any assignment, so a null for either argument throws a
		// NullPointerException and no instance is created.
		Preconditions.checkNotNull(searchType);
		Preconditions.checkNotNull(entity);
		this.searchType = searchType;
		this.entity = entity;
	}

	public RestOption getSearchType() {
		return searchType;
	}

	public RestEntity getEntity() {
		return entity;
	}

}
