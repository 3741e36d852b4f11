/*
 * Holds an integration as an immutable snapshot produced by IntegrationBuilder, whose create
 * method supplies the id and the finished list of collection pairs. The artifact flow
 * directionality of the integration style decides which collection ids count as potential sources
 * and targets. getPair looks up a directed pair, and getRoutes gathers the routes of every pair
 * that has routing. To change an instance, callers take a builder from copy, modify it and create
 * a new Integration.
 */
package com.selvovo.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.Routing;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class Integration {

    private final String id;
    private final @Nullable String name;
    private final boolean enabled;
    private final boolean processingEnabled;
    private final List<String> leftCollectionIds;
    private final List<String> rightCollectionIds;
    private final List<CollectionPair> collectionPairs;
    private final IntegrationStyle integrationStyle;
    private final List<SharedFilter> sharedFilters;
    private final @Nullable Set<IntegrationBehaviourOverride> behaviourOverrides;

    /**
     * Package-private so that only the builder constructs instances. A null integration style
     * fails here with a NullPointerException.
     */
    Integration(String id, IntegrationBuilder builder, List<CollectionPair> pairs) {
        this.id = id;
        name = builder.getName();
        enabled = builder.isEnabled();
        processingEnabled = builder.isProcessingEnabled();
        leftCollectionIds = builder.getLeftCollectionIds();
        rightCollectionIds = builder.getRightCollectionIds();
        integrationStyle = Preconditions.checkNotNull(builder.getIntegrationStyle(), "Must provide an integration style");
        this.collectionPairs = ImmutableList.copyOf(pairs);
        sharedFilters = ImmutableList.copyOf(builder.getSharedFilters());
        // Copying into immutable collections keeps later changes to the builder from reaching this
        // instance.
        behaviourOverrides = ImmutableSet.copyOf(builder.getBehaviourOverrides());
    }

    @Id
    public String getId() {
        return id;
    }

    /**
     * Concatenates routes in pair order. A pair whose routing is empty contributes nothing, so an
     * integration with no routed pairs yields an empty list.
     */
    public List<Route> getRoutes() {
        return getCollectionPairs().stream().map(CollectionPair::getRouting)
            .flatMap(Optional::stream).map(Routing::getRoutes)
            .flatMap(Collection::stream).collect(ImmutableList.toImmutableList());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isProcessingEnabled() {
        return processingEnabled;
    }

    /**
     * Returns a new {@code IntegrationBuilder} initialized with the values of this instance.
     * 
     * @return a new instance of {@code IntegrationBuilder}
     */
    public IntegrationBuilder copy() {
        return new IntegrationBuilder(this);
    }

    /**
     * Returns an {@code IntegrationBuilder} which can be used to construct a new instance of {@code Integration}
     * 
     * @return an {@code IntegrationBuilder}
     */
    public static IntegrationBuilder builder() {
        return new IntegrationBuilder();
    }

    @References(target = com.selvovo.hub.collection.Collection.class, targetDeleteConsequence = EntityAction.UPDATE)
    public List<String> getLeftCollectionIds() {
        return leftCollectionIds;
    }

    @References(target = com.selvovo.hub.collection.Collection.class, targetDeleteConsequence = EntityAction.UPDATE)
    public List<String> getRightCollectionIds() {
        return rightCollectionIds;
    }

    /**
     * A bidirectional style lets any collection on either side receive artifacts, so the union of
     * both sides is returned. Otherwise only the right side is returned.
     */
    public List<String> getPotentialTargetCollectionIds() {
        IntegrationStyle integrationStyle = getIntegrationStyle();

        if (integrationStyle.getArtifactFlowDirectionality().equals(ArtifactFlowDirectionality.BIDIRECTIONAL)) {
            return getCollectionIds();
        } else {
            return getRightCollectionIds();
        }
    }

    /**
     * Mirrors getPotentialTargetCollectionIds, except that a non-bidirectional style limits
     * sources to the left side.
     */
    public List<String> getPotentialSourceCollectionIds() {
        if (integrationStyle.getArtifactFlowDirectionality().equals(ArtifactFlowDirectionality.BIDIRECTIONAL)) {
            return getCollectionIds();
        } else {
            return getLeftCollectionIds();
        }
    }

    /**
     * Left ids come first and duplicates keep their first position, so left [x, y] and right [y,
     * z] give [x, y, z].
     */
    public List<String> getCollectionIds() {
        return Stream.concat(leftCollectionIds.stream(), rightCollectionIds.stream())
            .distinct()
            .collect(ImmutableList.toImmutableList());
    }

    public List<CollectionPair> getCollectionPairs() {
        return collectionPairs;
    }

    /**
     * Searches the {@link Integration#getCollectionPairs()} for the pair with the given source and target collection
     * ids. If the pair is not found, an {@link IllegalArgumentException} is thrown.
     *
     * @return The {@link CollectionPair} with matching source and target collection ids
     *
     * @throws IllegalArgumentException
     *             if a {@link CollectionPair} with the matching source and target collection ids cannot be found
     */
    public CollectionPair getPair(String sourceCollectionId, String targetCollectionId) {
        Preconditions.checkNotNull(sourceCollectionId, "Must provide sourceCollectionId");
        Preconditions.checkNotNull(targetCollectionId, "Must provide targetCollectionId");
        // Direction matters: a request for source a and target b does not match a pair whose
        // source is b and target is a. If several pairs match, the first in list order wins.
        Optional<CollectionPair> foundPair =
            collectionPairs
                .stream().filter(pair -> pair.getSourceCollectionId().equals(sourceCollectionId)
                    && pair.getTargetCollectionId().equals(targetCollectionId))
                .findFirst();

        Preconditions.checkArgument(foundPair.isPresent(),
            "Pair with source %s and target %s is not valid for this integration", sourceCollectionId,
            targetCollectionId);
        return foundPair.get();
    }

    public IntegrationStyle getIntegrationStyle() {
        return integrationStyle;
    }

    public List<SharedFilter> getSharedFilters() {
        return sharedFilters;
    }

    /**
     * Gives callers an empty set rather than null.
     */
    public Set<IntegrationBehaviourOverride> getBehaviourOverrides() {
        return behaviourOverrides != null ? behaviourOverrides : ImmutableSet.of();
    }

    public @Nullable String getName() {
        return name;
    }

    /**
     * Name, processing flag, collection pairs and behaviour overrides are not part of this text.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Integration.class)
            .add("id", id).add("enabled", enabled).add("leftCollectionIds", leftCollectionIds)
            .add("rightCollectionIds", rightCollectionIds)
            .add("integrationStyle", integrationStyle).add("sharedFilters", sharedFilters).toString();
    }
}
