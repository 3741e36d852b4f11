package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Mutable and not thread-safe; each create() builds a new Integration from the current state.
 */
public class IntegrationBuilder {

    private @Nullable String id;
    private @Nullable String name;
    private boolean enabled;
    /**
     * Processing defaults to on, while enabled defaults to off.
     */
    private boolean processingEnabled = true;
    private List<String> leftCollectionIds = new ArrayList<>();
    private List<String> rightCollectionIds = new ArrayList<>();
    private List<CollectionPair> collectionPairs = new ArrayList<>();
    private List<SharedFilter> sharedFilters = new ArrayList<>();
    private Set<IntegrationBehaviourOverride> behaviourOverrides = new HashSet<>();
    private @Nullable IntegrationStyle integrationStyle;
    private boolean generateCollectionPairs;

    IntegrationBuilder() {
    }

    /**
     * Lists are copied so they can be edited, but shared filters and overrides come back immutable
     * and must be replaced via their setters, not changed in place.
     */
    IntegrationBuilder(Integration integration) {
        id = integration.getId();
        enabled = integration.isEnabled();
        leftCollectionIds = Lists.newArrayList(integration.getLeftCollectionIds());
        rightCollectionIds = Lists.newArrayList(integration.getRightCollectionIds());
        collectionPairs = Lists.newArrayList(integration.getCollectionPairs());
        integrationStyle = integration.getIntegrationStyle();
        processingEnabled = integration.isProcessingEnabled();
        sharedFilters = integration.getSharedFilters();
        name = integration.getName();
        behaviourOverrides = integration.getBehaviourOverrides();
    }

    /**
     * Sets the id of the integration to be created.
     *
     * @param id Optional. If not provided a unique id will be generated.
     * @return builder instance for chaining
     */
    public IntegrationBuilder id(@Nullable String id) {
        this.id = id;
        return this;
    }

    public @Nullable String getId() {
        return id;
    }

    public IntegrationBuilder enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isProcessingEnabled() {
        return processingEnabled;
    }

    public IntegrationBuilder processingEnabled(boolean processingEnabled) {
        this.processingEnabled = processingEnabled;
        return this;
    }

    public IntegrationBuilder leftCollectionIds(List<String> leftCollectionIds) {
        Preconditions.checkNotNull(leftCollectionIds, "Must provide a set of left collection ids");
        // Copied into a mutable list so leftCollectionId() can still append afterwards.
        this.leftCollectionIds = Lists.newArrayList(leftCollectionIds);
        return this;
    }

    public IntegrationBuilder rightCollectionIds(List<String> rightCollectionIds) {
        Preconditions.checkNotNull(rightCollectionIds, "Must provide a set of right collection ids");
        this.rightCollectionIds = Lists.newArrayList(rightCollectionIds);
        return this;
    }

    /**
     * Adds a collection id to the list of left collections associated with the integration.
     *
     * @param leftCollectionId must not be {@code null}
     * @return IntegrationBuilder
     */
    public IntegrationBuilder leftCollectionId(String leftCollectionId) {
        Preconditions.checkNotNull(leftCollectionId, "Must provide a leftCollectionId");
        leftCollectionIds.add(leftCollectionId);
        return this;
    }

    /**
     * Adds a collection id to the list of right collections associated with the integration.
     *
     * @param rightCollectionId must not be {@code null}
     * @return IntegrationBuilder
     */
    public IntegrationBuilder rightCollectionId(String rightCollectionId) {
        Preconditions.checkNotNull(rightCollectionId, "Must provide a rightCollectionId");
        rightCollectionIds.add(rightCollectionId);
        return this;
    }

    public List<String> getLeftCollectionIds() {
        return ImmutableList.copyOf(leftCollectionIds);
    }

    public List<String> getRightCollectionIds() {
        return ImmutableList.copyOf(rightCollectionIds);
    }

    /**
     * Sets the integration style to be associated with the integration.
     *
     * @param integrationStyle Optional. If not provided, the integration will not be valid.
     */
    public IntegrationBuilder integrationStyle(@Nullable IntegrationStyle integrationStyle) {
        this.integrationStyle = integrationStyle;
        return this;
    }

    public @Nullable IntegrationStyle getIntegrationStyle() {
        return integrationStyle;
    }

    public Integration create() {
        // A missing id gets a new random UUID on every call, so repeated create() calls give
        // different ids.
        String integrationId = id;
        if (integrationId == null) {
            integrationId = UUID.randomUUID().toString();
        }
        return new Integration(integrationId, this, createCollectionPairs());
    }

    public IntegrationBuilder collectionPairs(List<CollectionPair> collectionPairs) {
        Preconditions.checkNotNull(collectionPairs, "Must provide collectionPairs");
        this.collectionPairs = Lists.newArrayList(collectionPairs);
        return this;
    }

    /**
     * Tells the builder to generate collection pairs for all source and target collections during creation of the
     * integration. Requires that the integration style property has been set on the builder.
     */
    public IntegrationBuilder generateCollectionPairs() {
        generateCollectionPairs = true;
        return this;
    }

    /**
     * Add a collection pair to the set of pairs in this integration.
     *
     * @return this {@link IntegrationBuilder}
     */
    public IntegrationBuilder collectionPair(CollectionPair collectionPair) {
        Preconditions.checkNotNull(collectionPair, "Must provide collectionPair");
        collectionPairs.add(collectionPair);
        return this;
    }

    /**
     * Replaces an existing collection pair in this integration.
     *
     * @return this {@link IntegrationBuilder}
     */
    public IntegrationBuilder updateCollectionPair(CollectionPair collectionPair) {
        Preconditions.checkNotNull(collectionPair, "Must provide collectionPair");
        // Builds a whole Integration just to look up the pair, so this throws if no style is set
        // or no pair with the same source and target exists.
        CollectionPair oldPair = create().getPair(collectionPair.getSourceCollectionId(),
                collectionPair.getTargetCollectionId());
        // Relies on CollectionPair equality to find and remove the stored entry; the replacement
        // is appended at the end.
        collectionPairs.remove(oldPair);
        collectionPairs.add(collectionPair);

        return this;
    }

    /**
     * Configures a name to be associated with the {@code Integration}.
     *
     * @param name must not be {@code null}
     * @return a IntegrationBuilder
     */
    public IntegrationBuilder name(String name) {
        this.name = name;
        return this;
    }

    public List<CollectionPair> getCollectionPairs() {
        return ImmutableList.copyOf(collectionPairs);
    }

    public List<SharedFilter> getSharedFilters() {
        return ImmutableList.copyOf(sharedFilters);
    }

    public IntegrationBuilder sharedFilters(List<SharedFilter> sharedFilters) {
        // Stored immutable; later changes to the caller's list do not show here.
        this.sharedFilters = ImmutableList.copyOf(sharedFilters);
        return this;
    }

    public Set<IntegrationBehaviourOverride> getBehaviourOverrides() {
        return behaviourOverrides;
    }

    public IntegrationBuilder behaviourOverrides(Set<IntegrationBehaviourOverride> behaviourOverrides) {
        this.behaviourOverrides = ImmutableSet.copyOf(behaviourOverrides);
        return this;
    }

    /**
     * Returns the name associated with the integration, {@code null} if no name is available.
     */
    public @Nullable String getName() {
        return name;
    }

    private List<CollectionPair> createCollectionPairs() {
        // Asking to generate pairs without a style fails with IllegalStateException instead of
        // quietly skipping generation.
        Preconditions.checkState(!generateCollectionPairs || integrationStyle != null,
                "Must specify an integration style to generate collection pairs");
        if (integrationStyle == null || !generateCollectionPairs) {
            // If pairs aren't explicitly being generated, use the list of pairs exactly
            return ImmutableList.copyOf(collectionPairs);
        } else {
            // Tracks source-to-target entries already present so that explicit pairs are kept and
            // not added twice.
            Multimap<String, String> collectionPairMap = HashMultimap.create();
            ImmutableList.Builder<CollectionPair> pairs = ImmutableList.builder();
            for (CollectionPair pair : collectionPairs) {
                // Explicit pairs go first and stay unchanged; generated defaults only fill the
                // gaps.
                pairs.add(pair);
                collectionPairMap.put(pair.getSourceCollectionId(), pair.getTargetCollectionId());
            }
            // Example: left [A], right [B, C] gives A→B and A→C; bidirectional also adds B→A and
            // C→A.
            final boolean bidirectional = Preconditions.checkNotNull(integrationStyle).getArtifactFlowDirectionality() == ArtifactFlowDirectionality.BIDIRECTIONAL;
            //
            // Generate (from initial collection pairs) a set of collection pairs to cover all pairs between left /
            // right collection ids
            //
            for (String leftCollectionId : leftCollectionIds) {
                for (String rightCollectionId : rightCollectionIds) {
                    ensureCollectionPair(pairs, collectionPairMap, leftCollectionId, rightCollectionId);
                    if (bidirectional) {
                        ensureCollectionPair(pairs, collectionPairMap, rightCollectionId, leftCollectionId);
                    }
                }
            }
            return pairs.build();
        }
    }

    private void ensureCollectionPair(ImmutableList.Builder<CollectionPair> pairs,
            Multimap<String, String> collectionPairMap,
            String sourceCollectionId,
            String targetCollectionId) {
        // Records the new entry too, so duplicate ids in the left or right lists do not create
        // duplicate pairs.
        if (!collectionPairMap.containsEntry(sourceCollectionId, targetCollectionId)) {
            collectionPairMap.put(sourceCollectionId, targetCollectionId);
            pairs.add(newDefaultCollectionPair(sourceCollectionId, targetCollectionId));
        }
    }

    private CollectionPair newDefaultCollectionPair(String sourceCollectionId, String targetCollectionId) {
        return CollectionPair.builder()
                .sourceCollectionId(sourceCollectionId)
                .targetCollectionId(targetCollectionId)
                .create();
    }

}
