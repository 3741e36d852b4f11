/*
 * Holds a list of child artifact filter predicates and is itself such a predicate, so lists of
 * predicates can nest inside one another.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestOrArtifactFilterPredicate extends RestArtifactFilterPredicate {

	private List<RestArtifactFilterPredicate> predicates;

	public RestOrArtifactFilterPredicate() {
	}

	public RestOrArtifactFilterPredicate(List<RestArtifactFilterPredicate> predicates) {
		this.predicates = Preconditions.checkNotNull(predicates);
	}

    /**
     * The result can be null after the no-argument constructor or after a null is passed to the
     * setter; only the list constructor rejects null.
     */
    @Nullable
    public List<RestArtifactFilterPredicate> getPredicates() {
		return predicates;
	}

	public void setPredicates(List<RestArtifactFilterPredicate> predicates) {
		this.predicates = predicates;
	}
}
