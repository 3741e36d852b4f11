/*
 * Holds a mapping id together with an ordered list of state transition configuration ids.
 * Instances are made only through RepositoryCollectionModelMappingBuilder. builder() starts a
 * mapping with a random UUID id, copy() reopens an existing mapping for editing, and the builder's
 * create() produces the value.
 */
package com.selvovo.hub.collection.mapping;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.configuration.change.EntityAction.DELETE;
import static com.selvovo.hub.configuration.change.EntityAction.UPDATE;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;

import java.util.List;

public class RepositoryCollectionModelMapping {

    private final String id;
    private final List<String> stateTransitionConfigurationIds;

    /**
     * Package-private so that instances come only from the builder's create(). The builder's
     * getter returns a fresh ImmutableList copy, so the stored list does not change when the
     * builder is edited later.
     */
    RepositoryCollectionModelMapping(RepositoryCollectionModelMappingBuilder builder) {
        checkNotNull(builder);

        this.id = builder.getId();
        this.stateTransitionConfigurationIds = builder.getStateTransitionConfigurationIds();
    }

    @Id
    public String getId() {
        return id;
    }

    /**
     * Declares each id as a reference to a StateTransitionConfiguration. Deleting a target is
     * tagged UPDATE and deleting this mapping is tagged DELETE.
     */
    @References(target = StateTransitionConfiguration.class, targetDeleteConsequence = UPDATE, sourceDeleteConsequence = DELETE)
    public List<String> getStateTransitionConfigurationIds() {
        return ImmutableList.copyOf(stateTransitionConfigurationIds);
    }

    /**
     * Returns a builder seeded with this mapping's id and ids, so edits produce a new mapping and
     * leave this one unchanged.
     */
    public RepositoryCollectionModelMappingBuilder copy() {
        return new RepositoryCollectionModelMappingBuilder(this);
    }

    public static RepositoryCollectionModelMappingBuilder builder() {
        return new RepositoryCollectionModelMappingBuilder();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(RepositoryCollectionModelMapping.class).add("id", getId())
                .add("stateTransitionConfigurationIds", stateTransitionConfigurationIds).toString();
    }

}
