/*
 * Adds a description, creation and update timestamps, and a kind to the basic name-and-ID model.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalArtifact extends PivotalBasicObject {

    @SerializedName("description")
    private String description;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("kind")
    private String kind;

    public void setDescription(String description) {
        // Passing null through the setter stores an empty string. Gson fills the field directly,
        // so a deserialized description can still be null.
        this.description = description == null ? "" : description;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public Date getUpdatedAt() {
        // Returns a new Date each time, so callers cannot change the stored timestamp. Creation
        // time at 332 is handled the same way.
        return new Date(updatedAt.getTime());
    }

    @Nullable
    public Date getCreatedAt() {
        return new Date(createdAt.getTime());
    }

    @Nullable
    public String getKind() {
        return kind;
    }

}
