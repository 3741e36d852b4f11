/*
 * Combines child predicates with OR: an artifact passes when at least one child passes, trying the
 * children in list order and stopping at the first match. The children are copied into an
 * immutable list at construction and must not be empty. Equality and hash code come from that
 * list, so the same children in a different order are not equal. Validation and text form cover
 * every child.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class OrArtifactFilterPredicate extends ArtifactFilterPredicate {

    private final List<ArtifactFilterPredicate> predicates;

    OrArtifactFilterPredicate(List<ArtifactFilterPredicate> predicates) {
        Preconditions.checkNotNull(predicates, "Must provide predicates");
        // An empty list is rejected with IllegalArgumentException, which ensures test always has
        // at least one child to try.
        Preconditions.checkArgument(predicates.size() > 0, "Must provide at least one predicate");
        this.predicates = ImmutableList.copyOf(predicates);
    }

    @Override
    public boolean test(@Nullable LogicalArtifact artifact) {
        // A null artifact throws NullPointerException despite the Nullable parameter annotation.
        Preconditions.checkNotNull(artifact, "Must provide an artifact");

        for (ArtifactFilterPredicate condition : predicates) {
            // Children after the first match are not evaluated.
            if (condition.test(artifact)) {
                return true;
            }
        }
        return false;
    }

    public List<ArtifactFilterPredicate> getPredicates() {
        return predicates;
    }

    @Override
    public int hashCode() {
        return Objects.hash(predicates);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        // Exact class comparison means an instance of a subclass never equals an instance of this
        // class.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        OrArtifactFilterPredicate other = OrArtifactFilterPredicate.class.cast(obj);

        return Objects.equals(this.predicates, other.predicates);
    }

    @Override
    public void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model) {
        for (ArtifactFilterPredicate predicate : predicates) {
            // Every child reports into the same status, so errors from all branches accumulate.
            predicate.validate(status, optionsProvider, model);
        }
    }

    @Override
    public String toString() {
        // Produces, for example, "(a OR b)" from each child's toString.
        return predicates.stream().map(Object::toString).collect(Collectors.joining(" OR ", "(", ")"));
    }
}
