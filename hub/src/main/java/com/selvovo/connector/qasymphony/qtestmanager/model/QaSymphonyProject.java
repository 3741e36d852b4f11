package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson model of a project.
 */
public class QaSymphonyProject {

    @SerializedName("id")
    private @Nullable
    Long id;

    @SerializedName("name")
    private @Nullable
    String name;

    public @Nullable
    Long getId() {
        return id;
    }

    public @Nullable
    String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The project's name is included in the output, unlike the names in a person's output.
        return MoreObjects.toStringHelper(this).add("id", id).add("name", name).toString();
    }
}
