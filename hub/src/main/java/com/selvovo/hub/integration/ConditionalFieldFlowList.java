/*
 * Pairs one artifact predicate with the field flows that apply when an artifact satisfies it,
 * under a name. The constructor requires all three values and copies the flow list into an
 * immutable list, so the object cannot change after construction. CollectionPair keeps a list of
 * these next to its unconditional field flows.
 */
package com.selvovo.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;

import java.util.List;

/**
 * Used for conditionally flowing field updates. Field update flows in the list will be enforced when the related artifact
 * satisfies the artifactFilterPredicate.
 * 
 */
public class ConditionalFieldFlowList {

    private final ArtifactFilterPredicate artifactFilterPredicate;
    private final List<FieldFlow> fieldFlow;
    private final String name;

    public ConditionalFieldFlowList(ArtifactFilterPredicate artifactFilterPredicate,
            List<FieldFlow> fieldFlow, String name) {
        this.artifactFilterPredicate = Preconditions.checkNotNull(artifactFilterPredicate,
                "Must provide artifactFilterPredicate");
        // Copying detaches this object from the caller's list, so later edits to the argument do
        // not reach it. A null element throws NullPointerException, and an empty list is accepted.
        this.fieldFlow = ImmutableList.copyOf(Preconditions.checkNotNull(fieldFlow, "Must provide fieldFlow"));
        this.name = Preconditions.checkNotNull(name, "Must provide name");
    }

    public List<FieldFlow> getFieldFlow() {
        return fieldFlow;
    }

    public ArtifactFilterPredicate getArtifactFilterPredicate() {
        return artifactFilterPredicate;
    }

    public String getName() {
        return name;
    }

    /**
     * Puts the name first so each conditional list is easy to pick out in CollectionPair's output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ConditionalFieldFlowList.class). //
                add("name", name). //
                add("artifactFilterPredicate", artifactFilterPredicate). //
                add("fieldFlow", fieldFlow). //
                toString();
    }

}
