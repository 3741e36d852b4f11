/*
 * Gson model of the fields shared by Pivotal stories, on top of the non-task artifact fields. It
 * covers type, state, acceptance time, labels, integration and external IDs, cycle-time details,
 * requester, owners, and tasks. Each list getter replaces a missing list with an empty immutable
 * one. The integration ID is stored as a Long but read and written as a string. Requester and
 * owner IDs stay Long values.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalCommonStory extends PivotalNonTaskArtifact {

    @SerializedName("story_type")
    private String subtype;

    @SerializedName("accepted_at")
    private String acceptedAt;

    @SerializedName("current_state")
    private String state;

    @SerializedName("labels")
    private List<PivotalLabel> labels;

    @SerializedName("integration_id")
    private Long integrationId;

    @SerializedName("external_id")
    private String externalId;

    @SerializedName("cycle_time_details")
    private CycleTimeDetails cycleTimeDetails;

    @SerializedName("requested_by_id")
    private Long requestedById;

    @SerializedName("owner_ids")
    private List<Long> ownerIds;

    @SerializedName("task_ids")
    private List<Long> taskIds;

    @SerializedName("tasks")
    private List<PivotalTask> tasks;

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    @Nullable
    public String getSubtype() {
        return subtype;
    }

    @Nullable
    public String getAcceptedAt() {
        return acceptedAt;
    }

    public void setAcceptedAt(String acceptedAt) {
        this.acceptedAt = acceptedAt;
    }

    @Nullable
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @NonNull
    public List<PivotalLabel> getLabels() {
        // Examples: if labels were never set, this returns an empty immutable list. After
        // setLabels(null), it returns the stored empty mutable list.
        return MoreObjects.firstNonNull(labels, ImmutableList.of());
    }

    public void setLabels(List<PivotalLabel> labels) {
        // Null is replaced by a new empty ArrayList, so the field is non-null after any call to
        // this setter.
        if (labels == null) {
            this.labels = new ArrayList<PivotalLabel>();
        } else {
            this.labels = labels;
        }
    }

    @Nullable
    public String getIntegrationId() {
        // Example: a stored 42L returns "42", and an unset value returns null.
        return integrationId == null ? null : integrationId.toString();
    }

    public void setIntegrationId(String integrationId) {
        // Example: "42" stores 42L and null stores null. A non-numeric string throws
        // NumberFormatException.
        this.integrationId = integrationId == null ? null : Long.parseLong(integrationId);
    }

    @Nullable
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Nullable
    public CycleTimeDetails getCycleTimeDetails() {
        return cycleTimeDetails;
    }

    @Nullable
    public Long getRequestedById() {
        return requestedById;
    }

    public void setRequestedById(Long requestedById) {
        this.requestedById = requestedById;
    }

    @NonNull
    public List<Long> getOwnerIds() {
        return MoreObjects.firstNonNull(ownerIds, ImmutableList.of());
    }

    /**
     * The list is stored as given; null is accepted and later reads as empty through the getter.
     */
    public void setOwnerIds(List<Long> ownerIds) {
        this.ownerIds = ownerIds;
    }

    @NonNull
    public List<Long> getTaskIds() {
        // Task IDs and tasks have no setters in this class, so only deserialization fills them.
        return MoreObjects.firstNonNull(taskIds, ImmutableList.of());
    }

    @NonNull
    public List<PivotalTask> getTasks() {
        return MoreObjects.firstNonNull(tasks, ImmutableList.of());
    }

}
