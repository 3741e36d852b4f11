/*
 * Mutable bean describing how one source collection pairs with one target collection, from lookup
 * key and filters to per-kind flow rules and an optional change-detection override. It has only
 * the implicit no-arg constructor, so every field starts null and is filled through its setter. No
 * setter validates or copies its argument, and getters return the stored reference. Callers must
 * therefore not assume any field has been set.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestCollectionPair {
	private String sourceCollectionId;

	private String targetCollectionId;

	private RestFieldDescriptor sourceLookupKeyField;

	private RestArtifactFilter artifactFilter;

	/**
	 * Unconditional field flows; each entry of conditionalFieldFlowLists pairs its own predicate
	 * with a separate list of RestFieldFlow.
	 */
	private List<RestFieldFlow> fieldFlow;

	private List<RestConditionalFieldFlowList> conditionalFieldFlowLists;

	private RestRouting routing;

	private RestAttachmentFlow attachmentFlow;

	/**
	 * Null means this pair carries no override of its own. It is the only field annotated
	 * nullable, though any field is null until set.
	 */
	@Nullable
	private RestChangeDetectionSettings changeDetectionOverride;

	private RestTwinlessUpdate twinlessUpdate;

	private List<RestCommentFlow> commentFlow;

	private RestConflictResolution conflictResolution;

	private RestWorklogFilter worklogFilter;

	public String getSourceCollectionId() {
		return sourceCollectionId;
	}

	public void setSourceCollectionId(String sourceCollectionId) {
		this.sourceCollectionId = sourceCollectionId;
	}

	public String getTargetCollectionId() {
		return targetCollectionId;
	}

	public void setTargetCollectionId(String targetCollectionId) {
		this.targetCollectionId = targetCollectionId;
	}

	public RestFieldDescriptor getSourceLookupKeyField() {
		return sourceLookupKeyField;
	}

	public void setSourceLookupKeyField(RestFieldDescriptor sourceLookupKeyField) {
		this.sourceLookupKeyField = sourceLookupKeyField;
	}

	public RestArtifactFilter getArtifactFilter() {
		return artifactFilter;
	}

	public void setArtifactFilter(RestArtifactFilter artifactFilter) {
		this.artifactFilter = artifactFilter;
	}

	/**
	 * Returns field flow paired as [(sourceCollectionFieldId->targetCollectionFieldId), ...]
	 *
	 * @return field flow paired as [(sourceCollectionFieldId->targetCollectionFieldId), ...]
	 */
	public List<RestFieldFlow> getFieldFlow() {
		return fieldFlow;
	}

	/**
	 * Sets field flow paired as [(sourceCollectionFieldId->targetCollectionFieldId), ...]
	 *
	 * @param fieldFlow
	 */
	public void setFieldFlow(List<RestFieldFlow> fieldFlow) {
		// Stores the caller's list itself, so later edits to that list show through getFieldFlow;
		// the same holds for the other list setters.
		this.fieldFlow = fieldFlow;
	}

	public List<RestConditionalFieldFlowList> getConditionalFieldFlowLists() {
		return conditionalFieldFlowLists;
	}

	public void setConditionalFieldFlowLists(List<RestConditionalFieldFlowList> conditionalFieldFlowLists) {
		this.conditionalFieldFlowLists = conditionalFieldFlowLists;
	}

	/**
	 * Returns the routing configuration for this collection pair. If no routing configuration is returned, the pair
	 * performs no filtering.
	 *
	 * @return
	 */
	public RestRouting getRouting() {
		return routing;
	}

	public void setRouting(RestRouting routing) {
		this.routing = routing;
	}

	public void setAttachmentFlow(RestAttachmentFlow attachmentFlow) {
		this.attachmentFlow = attachmentFlow;
	}

	public RestAttachmentFlow getAttachmentFlow() {
		return attachmentFlow;
	}

	@Nullable
	public RestChangeDetectionSettings getChangeDetectionOverride() {
		return changeDetectionOverride;
	}

	/**
	 * Passing null clears an override set earlier.
	 */
	public void setChangeDetectionOverride(@Nullable RestChangeDetectionSettings changeDetectionOverride) {
		this.changeDetectionOverride = changeDetectionOverride;
	}

	public void setTwinlessUpdate(RestTwinlessUpdate twinlessUpdate) {
		this.twinlessUpdate = twinlessUpdate;
	}

	public RestTwinlessUpdate getTwinlessUpdate() {
		return twinlessUpdate;
	}

	public void setCommentFlow(List<RestCommentFlow> commentFlow) {
		this.commentFlow = commentFlow;
	}

	public List<RestCommentFlow> getCommentFlow() {
		return commentFlow;
	}

	public void setConflictResolution(RestConflictResolution conflictResolution) {
		this.conflictResolution = conflictResolution;
	}

	public RestConflictResolution getConflictResolution() {
		return conflictResolution;
	}

	public RestWorklogFilter getWorklogFilter() {
		return worklogFilter;
	}

	public void setWorklogFilter(RestWorklogFilter worklogFilter) {
		this.worklogFilter = worklogFilter;
	}

	/**
	 * Prints nine of the thirteen fields; artifactFilter, routing, twinlessUpdate and
	 * conflictResolution do not appear, so log lines built from this will not show them. A newly
	 * added field appears only if appended to the chain below.
	 */
	@Override
	public String toString() {
		// Null fields are printed as "null" because omitNullValues is not called, e.g. a pair with
		// only ids set gives RestCollectionPair{sourceCollectionId=a, targetCollectionId=b,
		// sourceLookupKeyField=null, ...}.
		return MoreObjects.toStringHelper(RestCollectionPair.class).add("sourceCollectionId", sourceCollectionId)
				.add("targetCollectionId", targetCollectionId).add("sourceLookupKeyField", sourceLookupKeyField)
				.add("fieldFlow", fieldFlow).add("conditionalFieldFlowLists", conditionalFieldFlowLists)
				.add("attachmentFlow", attachmentFlow).add("changeDetectionOverride", changeDetectionOverride)
				.add("commentFlow", commentFlow).add("worklogFilter", worklogFilter).toString();
	}
}
