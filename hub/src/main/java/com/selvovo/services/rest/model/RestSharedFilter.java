/*
 * Shared filter that holds a set of collection ids and the list of predicates configured for them.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents a shared filter: a set of collection ids and the predicates configured for them.
 */
public class RestSharedFilter {

	private Set<String> collectionIds;
	private List<RestArtifactFilterPredicate> predicates;

	/**
	 * No-argument constructor that leaves both fields null. There are no setters, so getters on
	 * such an instance always return null.
	 */
	public RestSharedFilter() {
	}

	public RestSharedFilter(@NonNull Set<String> collectionIds, @NonNull List<RestArtifactFilterPredicate> predicates) {
		super();
		// copyOf takes immutable snapshots, so a getter's result can't be modified. A null set or
		// list throws a NullPointerException with the given message, and so does a null element.
		this.collectionIds = ImmutableSet.copyOf(checkNotNull(collectionIds, "Must provide collectionIds"));
		this.predicates = ImmutableList.copyOf(checkNotNull(predicates, "Must provide predicates"));
	}

	public Set<String> getCollectionIds() {
		return collectionIds;
	}

	public List<RestArtifactFilterPredicate> getPredicates() {
		return predicates;
	}

}
