/*
 * Collects an id and an ordered, duplicate-free list of state transition configuration ids, then
 * passes itself to the mapping's constructor in create(). A fresh builder gets a random UUID id. A
 * builder made from an existing mapping copies that mapping's id and ids into its own ArrayList.
 * The list can be replaced wholesale, grown one id at a time or shrunk, and each path checks for
 * duplicates or missing entries before changing anything.
 */
package com.selvovo.hub.collection.mapping;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class RepositoryCollectionModelMappingBuilder {

    private String id;
    /**
     * Final but mutable: every setter edits this list in place, while the getter hands out only
     * ImmutableList copies.
     */
    private final List<String> stateTransitionConfigurationIds;

    RepositoryCollectionModelMappingBuilder() {
        this.id = UUID.randomUUID().toString();
        this.stateTransitionConfigurationIds = new ArrayList<>();
    }

    RepositoryCollectionModelMappingBuilder(RepositoryCollectionModelMapping mappingModel) {
        this.id = mappingModel.getId();
        this.stateTransitionConfigurationIds = new ArrayList<>(mappingModel.getStateTransitionConfigurationIds());
    }

    public String getId() {
        return id;
    }

    public RepositoryCollectionModelMappingBuilder id(String id) {
        // Null and empty strings fail with IllegalArgumentException. Because of the UUID default,
        // an id that was never set is still non-empty.
        checkArgument(!Strings.isNullOrEmpty(id), "Must provide a non-empty id.");
        this.id = id;
        return this;
    }

    public List<String> getStateTransitionConfigurationIds() {
        return ImmutableList.copyOf(stateTransitionConfigurationIds);
    }

    public RepositoryCollectionModelMappingBuilder stateTransitionConfigurationIds(
            List<String> stateTransitionConfigurationIds) {

        checkNotNull(stateTransitionConfigurationIds, "Must specify stateTransitionConfigurationIds");
        // Duplicates are found by comparing the size of a HashSet copy with the list size. For
        // example, [a, b, a] gives 2 against 3 and fails. A null list fails one line earlier with
        // NullPointerException.
        checkArgument(new HashSet<>(stateTransitionConfigurationIds).size() == stateTransitionConfigurationIds.size(),
                "stateTransitionConfigurationIds must not contain duplicates");

        // The checks run before clear(), so a rejected list leaves the previous ids untouched.
        // Passing an empty list removes all ids.
        this.stateTransitionConfigurationIds.clear();
        this.stateTransitionConfigurationIds.addAll(stateTransitionConfigurationIds);

        return this;
    }

    public RepositoryCollectionModelMappingBuilder stateTransitionConfigurationId(String stateTransitionConfigurationId) {

        checkStateTransitionModelId(stateTransitionConfigurationId);

        // A repeated id raises IllegalStateException rather than IllegalArgumentException.
        // Accepted ids keep their insertion order.
        checkState(!this.stateTransitionConfigurationIds.contains(stateTransitionConfigurationId),
                MessageFormat.format("Duplicate stateTransitionConfigurationId: {0}", stateTransitionConfigurationId));

        this.stateTransitionConfigurationIds.add(stateTransitionConfigurationId);

        return this;
    }

    public RepositoryCollectionModelMappingBuilder removeStateTransitionConfigurationId(
            String stateTransitionConfigurationId) {

        checkStateTransitionModelId(stateTransitionConfigurationId);

        checkState(this.stateTransitionConfigurationIds.contains(stateTransitionConfigurationId),
                MessageFormat.format("stateTransitionConfigurationId: {0} is not present",
                        stateTransitionConfigurationId));

        // remove drops the first matching element, which is the only one, since no path admits
        // duplicates.
        this.stateTransitionConfigurationIds.remove(stateTransitionConfigurationId);

        return this;
    }

    /**
     * Each call builds a new mapping from the current state, and the builder stays usable
     * afterwards.
     */
    public RepositoryCollectionModelMapping create() {
        return new RepositoryCollectionModelMapping(this);
    }

    private void checkStateTransitionModelId(String stateTransitionConfigurationId) {

        checkNotNull(stateTransitionConfigurationId, "Must specify an stateTransitionConfigurationId");
    }

}
