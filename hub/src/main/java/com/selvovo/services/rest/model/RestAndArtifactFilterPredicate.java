/*
 * A predicate node holding a list of child artifact filter predicates. It is created either empty,
 * with no list, or from a non-null list.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestAndArtifactFilterPredicate extends RestArtifactFilterPredicate {
    private List<RestArtifactFilterPredicate> predicates;

    /**
     * Leaves the list null, which is why getPredicates is marked nullable.
     */
    public RestAndArtifactFilterPredicate() {
    }

    public RestAndArtifactFilterPredicate(List<RestArtifactFilterPredicate> predicates) {
        // The list is stored by reference, not copied, and setPredicates can later replace it,
        // even with null.
        this.predicates = Preconditions.checkNotNull(predicates);
    }

    @Nullable
    public List<com.selvovo.services.rest.model.RestArtifactFilterPredicate> getPredicates() {
        return predicates;
    }

    public void setPredicates(List<RestArtifactFilterPredicate> predicates) {
        this.predicates = predicates;
    }
}
