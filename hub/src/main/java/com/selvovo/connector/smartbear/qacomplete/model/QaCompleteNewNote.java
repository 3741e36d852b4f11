/*
 * Carries the description of a note being created, which is its only state; QaCompleteNote extends
 * it with details returned by the server.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a new note being added to QAComplete.
 */
public class QaCompleteNewNote {
    @Nullable
    @SerializedName("description")
    private String description;

    @Nullable
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
