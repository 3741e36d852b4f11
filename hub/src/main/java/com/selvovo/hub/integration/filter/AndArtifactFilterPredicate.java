/*
 * Combines a non-empty list of filter predicates with logical AND: an artifact passes only if
 * every child predicate accepts it, and validation runs every child against one shared status.
 * Instances come from ArtifactFilterPredicate.createAndFilterPredicate, and
 * ArtifactFilterPredicateInspector recurses into them through getPredicates.
 */
package com.selvovo.hub.integration.filter;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class AndArtifactFilterPredicate extends ArtifactFilterPredicate {

    /**
     * Immutable copy taken in the constructor, so later changes to the caller's list do not alter
     * this predicate; Guava's copyOf also rejects null elements.
     */
    private final List<ArtifactFilterPredicate> predicates;

    AndArtifactFilterPredicate(List<ArtifactFilterPredicate> predicates) {
        checkNotNull(predicates, "Must provide predicates");
        checkArgument(predicates.size() > 0, "Must provide at least one predicate");
        this.predicates = ImmutableList.copyOf(predicates);
    }

    @Override
    public boolean test(@Nullable LogicalArtifact artifact) {
        checkNotNull(artifact, "Must provide an artifact");
        for (ArtifactFilterPredicate condition : predicates) {
            // Stops at the first child that rejects the artifact, so the children after it are not
            // evaluated.
            if (!condition.test(artifact)) {
                return false;
            }
        }

        return true;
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

        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        AndArtifactFilterPredicate other = (AndArtifactFilterPredicate) obj;
        // List equality is order-sensitive, so (a AND b) and (b AND a) compare as unequal.
        return Objects.equals(predicates, other.predicates);
    }

    @Override
    public void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model) {
        // Every child validates even after an earlier one reports an error, so all problems
        // collect in the same status.
        for (ArtifactFilterPredicate predicate : predicates) {
            predicate.validate(status, optionsProvider, model);
        }
    }

    @Override
    public String toString() {
        // Renders children in list order, e.g. two children give "(x AND y)".
        return predicates.stream().map(Object::toString).collect(Collectors.joining(" AND ", "(", ")"));
    }

}
