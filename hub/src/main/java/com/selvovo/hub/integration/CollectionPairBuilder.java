package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.WorklogFilter;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder for {@link CollectionPair}. Use "setter" methods to configure the result, then call {@link #create()}
 */
public class CollectionPairBuilder {

    /**
     * Unique id of the source collection in the pair.
     */
    @Nullable
    private String sourceCollectionId;
    /**
     * Unique id of the target collection in the pair.
     */
    @Nullable
    private String targetCollectionId;

    /**
     * May be empty if hub is allowed to chose a lookup key.
     */
    private Optional<FieldDescriptor<?>> sourceLookupKeyField;
    /**
     * All optional settings start out empty. Their setters take an Optional and reject null, so an
     * absent setting is always Optional.empty().
     */
    private Optional<ArtifactFilter> artifactFilter;

    private Optional<Routing> routing;

    private List<FieldFlow> fieldFlow;
    private List<ConditionalFieldFlowList> conditionalFieldFlowLists;

    private Optional<AttachmentFlow> attachmentFlow;

    private Optional<ChangeDetectionOverride> changeDetectionOverride;

    /**
     * May be empty when no twinless update setting is provided.
     */
    private Optional<TwinlessUpdate> twinlessUpdate;

    /**
     * Flow comment between sides
     */
    private List<CommentFlow> commentFlow;

    private Optional<ConflictResolution> conflictResolution;

    private Optional<WorklogFilter> worklogFilter;

    CollectionPairBuilder() {

        // Set defaults
        sourceLookupKeyField = Optional.empty();
        artifactFilter = Optional.empty();
        routing = Optional.empty();
        // These lists are kept mutable so the single-item overloads can add to them.
        fieldFlow = new ArrayList<>();
        conditionalFieldFlowLists = new ArrayList<>();
        attachmentFlow = Optional.empty();
        changeDetectionOverride = Optional.empty();
        twinlessUpdate = Optional.empty();
        commentFlow = new ArrayList<>();
        conflictResolution = Optional.empty();
        worklogFilter = Optional.empty();
    }

    /**
     * The lists are copied into new ArrayLists so that adding to this builder leaves the source
     * pair unchanged.
     */
    CollectionPairBuilder(CollectionPair collectionPair) {
        sourceCollectionId = collectionPair.getSourceCollectionId();
        targetCollectionId = collectionPair.getTargetCollectionId();
        sourceLookupKeyField = collectionPair.getSourceLookupKeyField();
        artifactFilter = collectionPair.getArtifactFilter();
        fieldFlow = new ArrayList<>(collectionPair.getFieldFlow());
        conditionalFieldFlowLists = new ArrayList<>(collectionPair.getConditionalFieldFlowLists());
        routing = collectionPair.getRouting();
        attachmentFlow = collectionPair.getAttachmentFlow();
        changeDetectionOverride = collectionPair.getChangeDetectionOverride();
        twinlessUpdate = collectionPair.getTwinlessUpdate();
        commentFlow = new ArrayList<>(collectionPair.getCommentFlow());
        conflictResolution = collectionPair.getConflictResolution();
        worklogFilter = collectionPair.getWorklogFilter();
    }

    @Nullable
    public String getSourceCollectionId() {
        return sourceCollectionId;
    }

    /**
     * Null is accepted here but create() throws if the id is still null.
     */
    public CollectionPairBuilder sourceCollectionId(@Nullable String sourceCollectionId) {
        this.sourceCollectionId = sourceCollectionId;
        return this;
    }

    @Nullable
    public String getTargetCollectionId() {
        return targetCollectionId;
    }

    public CollectionPairBuilder targetCollectionId(@Nullable String targetCollectionId) {
        this.targetCollectionId = targetCollectionId;
        return this;
    }

    public Optional<FieldDescriptor<?>> getSourceLookupKeyField() {
        return sourceLookupKeyField;
    }

    public CollectionPairBuilder sourceLookupKeyField(
            Optional<FieldDescriptor<?>> sourceLookupKeyField) {
        this.sourceLookupKeyField = Preconditions.checkNotNull(sourceLookupKeyField, "Must provide sourceLookupKeyField");
        return this;
    }

    public Optional<ArtifactFilter> getArtifactFilter() {
        return artifactFilter;
    }

    /**
     * if set, only artifacts that satisfy the filter will be flowed
     */
    public CollectionPairBuilder artifactFilter(Optional<ArtifactFilter> artifactFilter) {
        this.artifactFilter = Preconditions.checkNotNull(artifactFilter, "Must provide artifactFilter");
        return this;
    }

    /**
     * Checks both ids here so the error is raised at build time, before the constructor runs.
     */
    public CollectionPair create() {
        Preconditions.checkNotNull(sourceCollectionId, "Must provide sourceCollectionId");
        Preconditions.checkNotNull(targetCollectionId, "Must provide targetCollectionId");
        return new CollectionPair(this);
    }

    public Optional<Routing> getRouting() {
        return routing;
    }

    /**
     * Will be an empty optional if there is no routing set. See CollectionPair Routing
     */
    public CollectionPairBuilder routing(Optional<Routing> routing) {
        this.routing = Preconditions.checkNotNull(routing, "Must provide routing");
        return this;
    }

    /**
     * A convenience overload for a routing that is known to be present; null throws rather than
     * clearing the routing.
     */
    public CollectionPairBuilder routing(Routing routing) {
        this.routing = Optional.of(Preconditions.checkNotNull(routing, "Must provide routing"));
        return this;
    }

    /**
     * Returns a snapshot; changes made to it do not reach the builder.
     */
    public List<FieldFlow> getFieldFlow() {
        return ImmutableList.copyOf(fieldFlow);
    }

    /**
     * Create a one-way flow of changes between fields (i.e. "a change in field F in the source collection should flow
     * to the matching field in the target") Note that this value can be of any length but should not allow multiple
     * flows to point to the same target field (i.e. (A,B), (B,B))
     */
    public CollectionPairBuilder fieldFlow(List<FieldFlow> fieldFlow) {
        Preconditions.checkNotNull(fieldFlow, "Must provide fieldFlow");
        // Replaces any flows added before, including ones added with the single-item overload.
        this.fieldFlow = new ArrayList<>(fieldFlow);
        return this;
    }

    /**
     * Appends to the current list, so calls add up in order after any list that was set.
     */
    public CollectionPairBuilder fieldFlow(FieldFlow fieldFlow) {
        Preconditions.checkNotNull(fieldFlow, "Must provide a fieldFlow");
        this.fieldFlow.add(fieldFlow);
        return this;
    }

    public List<ConditionalFieldFlowList> getConditionalFieldFlowLists() {
        return ImmutableList.copyOf(conditionalFieldFlowLists);
    }

    /**
     * Conditionally flow updates depending on a conditional predicate specified per list
     */
    public CollectionPairBuilder conditionalFieldFlowLists(
            List<ConditionalFieldFlowList> conditionalFieldFlowLists) {
        Preconditions.checkNotNull(conditionalFieldFlowLists, "Must provide list of conditionalFieldFlowList");
        // Replaces the whole list, as fieldFlow(List) does.
        this.conditionalFieldFlowLists = new ArrayList<>(conditionalFieldFlowLists);
        return this;
    }

    /**
     * Appends one conditional list after those already present.
     */
    public CollectionPairBuilder conditionalFieldFlowLists(
            ConditionalFieldFlowList conditionalFieldFlowList) {
        Preconditions.checkNotNull(conditionalFieldFlowList, "Must provide conditionalFieldFlowList");
        this.conditionalFieldFlowLists.add(conditionalFieldFlowList);
        return this;
    }

    public Optional<AttachmentFlow> getAttachmentFlow() {
        return attachmentFlow;
    }

    /**
     * Optional attachment flow.
     */
    public CollectionPairBuilder attachmentFlow(Optional<AttachmentFlow> attachmentFlow) {
        this.attachmentFlow = Preconditions.checkNotNull(attachmentFlow, "Must provide attachmentFlow");
        return this;
    }

    public Optional<ChangeDetectionOverride> getChangeDetectionOverride() {
        return changeDetectionOverride;
    }

    public CollectionPairBuilder changeDetectionOverride(
            Optional<ChangeDetectionOverride> changeDetectionOverride) {
        this.changeDetectionOverride = Preconditions.checkNotNull(changeDetectionOverride,
                "Must provide changeDetectionOverride");
        return this;
    }

    public Optional<TwinlessUpdate> getTwinlessUpdate() {
        return twinlessUpdate;
    }

    /**
     * Optional definition for how Hub handles twinless update requests.
     */
    public CollectionPairBuilder twinlessUpdate(Optional<TwinlessUpdate> twinlessUpdate) {
        this.twinlessUpdate = Preconditions.checkNotNull(twinlessUpdate, "Must provide twinlessUpdate");
        return this;
    }

    public List<CommentFlow> getCommentFlow() {
        return ImmutableList.copyOf(commentFlow);
    }

    /**
     * What type of comments to allow to flow for the pair
     */
    public CollectionPairBuilder commentFlow(List<CommentFlow> commentFlow) {
        Preconditions.checkNotNull(commentFlow, "Must provide commentFlow");
        // Replaces any comment flows added before this call.
        this.commentFlow = new ArrayList<>(commentFlow);
        return this;
    }

    /**
     * Appends one comment flow to those already present.
     */
    public CollectionPairBuilder commentFlow(CommentFlow commentFlow) {
        Preconditions.checkNotNull(commentFlow, "Must provide a commentFlow");
        this.commentFlow.add(commentFlow);
        return this;
    }

    /**
     * Optional conflict resolution configuration.
     */
    public Optional<ConflictResolution> getConflictResolution() {
        return conflictResolution;
    }

    public CollectionPairBuilder conflictResolution(Optional<ConflictResolution> conflictResolution) {
        this.conflictResolution = Preconditions.checkNotNull(conflictResolution, "must provide conflictResolution");
        return this;
    }

    public Optional<WorklogFilter> getWorklogFilter() {
        return worklogFilter;
    }

    /**
     * Optionally specify that only worklogs for artifacts which have matching field values are flowed.
     */
    public CollectionPairBuilder worklogFilter(Optional<WorklogFilter> worklogFilter) {
        this.worklogFilter = Preconditions.checkNotNull(worklogFilter, "Must provide a worklogFilter");
        return this;
    }

}
