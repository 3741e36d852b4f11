/*
 * Holds the fixed configuration for syncing one source collection to one target collection. That
 * covers the two collection ids and these optional settings: a lookup key field, a filter,
 * routing, attachment, change detection, twinless update, conflict resolution and worklog
 * filtering. It also holds lists of field flows, conditional field flows and comment flows.
 * CollectionPairBuilder gathers these values, and its create() checks both ids before calling the
 * package-private constructor. The constructor copies the lists into immutable lists and stores
 * each empty Optional as null, and the getters wrap those fields back in Optional.
 */
package com.selvovo.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.WorklogFilter;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class CollectionPair {

    private final String sourceCollectionId;
    private final String targetCollectionId;

    @Nullable
    private final FieldDescriptor<?> sourceLookupKeyField;

    @Nullable
    private final ArtifactFilter artifactFilter;

    @Nullable
    private final Routing routing;

    @Nullable
    private final List<FieldFlow> fieldFlow;

    @Nullable
    private final List<ConditionalFieldFlowList> conditionalFieldFlowLists;

    @Nullable
    private final AttachmentFlow attachmentFlow;

    @Nullable
    private final ChangeDetectionOverride changeDetectionOverride;

    /**
     * This value may be null when no twinless update setting was provided.
     */
    @Nullable
    private final TwinlessUpdate twinlessUpdate;

    @Nullable
    /**
     * Flow comment between sides and what visibility to allow the flow from and what visibility to use for the new comments
     */
    private final List<CommentFlow> commentFlow;

    @Nullable
    private final ConflictResolution conflictResolution;

    @Nullable
    private final WorklogFilter worklogFilter;

    public static CollectionPairBuilder builder() {
        return new CollectionPairBuilder();
    }

    /**
     * The builder's list getters already return immutable copies. Copying them here means this
     * pair keeps no link to the builder's mutable lists, so adding flows to the builder after
     * create() leaves the pair unchanged.
     */
    CollectionPair(CollectionPairBuilder builder) {
        // The constructor can be called without create() from inside the package, so both ids are
        // checked again here. A null id throws NullPointerException with the given message.
        sourceCollectionId = Preconditions.checkNotNull(builder.getSourceCollectionId(), "Must provide sourceCollectionId");
        targetCollectionId = Preconditions.checkNotNull(builder.getTargetCollectionId(), "Must provide targetCollectionId");
        sourceLookupKeyField = builder.getSourceLookupKeyField().orElse(null);
        artifactFilter = builder.getArtifactFilter().orElse(null);
        // A null element in a list given to the builder makes construction throw
        // NullPointerException.
        fieldFlow = ImmutableList.copyOf(builder.getFieldFlow());
        conditionalFieldFlowLists = ImmutableList.copyOf(builder.getConditionalFieldFlowLists());
        // Each empty builder Optional becomes null here, and the matching getter turns it back
        // into an empty Optional.
        routing = builder.getRouting().orElse(null);
        attachmentFlow = builder.getAttachmentFlow().orElse(null);
        changeDetectionOverride = builder.getChangeDetectionOverride().orElse(null);
        twinlessUpdate = builder.getTwinlessUpdate().orElse(null);
        commentFlow = ImmutableList.copyOf(builder.getCommentFlow());
        conflictResolution = builder.getConflictResolution().orElse(null);
        worklogFilter = builder.getWorklogFilter().orElse(null);
    }

    public Optional<Routing> getRouting() {
        return Optional.ofNullable(routing);
    }

    /**
     * The builder puts the lists into new ArrayLists, so adding flows to the copy does not change
     * this pair.
     */
    public CollectionPairBuilder copy() {
        return new CollectionPairBuilder(this);
    }

    public String getSourceCollectionId() {
        return sourceCollectionId;
    }

    public String getTargetCollectionId() {
        return targetCollectionId;
    }

    public Optional<FieldDescriptor<?>> getSourceLookupKeyField() {
        return Optional.ofNullable(sourceLookupKeyField);
    }

    public Optional<ArtifactFilter> getArtifactFilter() {
        return Optional.ofNullable(artifactFilter);
    }

    /**
     * Returns the stored immutable list, so callers can read the flows but cannot add any. A null
     * field falls back to an empty list.
     */
    public List<FieldFlow> getFieldFlow() {
        return fieldFlow != null ? fieldFlow : ImmutableList.of();
    }

    public List<ConditionalFieldFlowList> getConditionalFieldFlowLists() {
        return conditionalFieldFlowLists != null ? conditionalFieldFlowLists : ImmutableList.of();
    }

    public Optional<AttachmentFlow> getAttachmentFlow() {
        return Optional.ofNullable(attachmentFlow);
    }

    public Optional<ChangeDetectionOverride> getChangeDetectionOverride() {
        return Optional.ofNullable(changeDetectionOverride);
    }

    /**
     * Returns this collection pair's twinless update setting, or an empty optional if none was provided.
     */
    public Optional<TwinlessUpdate> getTwinlessUpdate() {
        return Optional.ofNullable(twinlessUpdate);
    }

    public List<CommentFlow> getCommentFlow() {
        return commentFlow != null ? commentFlow : ImmutableList.of();
    }

    public Optional<ConflictResolution> getConflictResolution() {
        return Optional.ofNullable(conflictResolution);
    }

    /**
     * Reads the raw fields, so an unset optional setting prints as null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(CollectionPair.class). //
                add("sourceCollectionId", sourceCollectionId). //
                add("targetCollectionId", targetCollectionId). //
                add("sourceLookupKeyField", sourceLookupKeyField). //
                add("artifactFilter", artifactFilter). //
                add("routing", routing). //
                add("fieldFlow", fieldFlow). //
                add("conditionalFieldFlowLists", conditionalFieldFlowLists). //
                add("attachmentFlow", attachmentFlow). //
                add("twinlessUpdate", twinlessUpdate). //
                add("changeDetectionOverride", changeDetectionOverride). //
                add("commentFlow", commentFlow). //
                add("worklogFilter", worklogFilter). //
                toString();
    }

    /**
     * Empty when no worklog filter was set on the builder.
     */
    public Optional<WorklogFilter> getWorklogFilter() {
        return Optional.ofNullable(worklogFilter);
    }
}
