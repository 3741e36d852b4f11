/*
 * Gson model for an epic. It adds a completion time and one linked label to the non-task artifact
 * fields. The completion date is copied on read and is null when absent.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalEpic extends PivotalNonTaskArtifact {

    @SerializedName("completed_at")
    private Date completedAt;

    @SerializedName("label")
    private PivotalLabel label;

    @Nullable
    public Date getCompletedAt() {
        return completedAt == null ? null : new Date(completedAt.getTime());
    }

    @Nullable
    public PivotalLabel getLabel() {
        return label;
    }

    public void setLabel(PivotalLabel label) {
        this.label = label;
    }

}
