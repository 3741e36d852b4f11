/*
 * Base Gson model holding a Pivotal name and a numeric ID. The ID is exposed as a string, and the
 * object converts to a ValueWithLabel built from ID and name. Equality and hashing use ID and name
 * together.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalBasicObject implements ValueWithLabels.ToValueWithLabel {
    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private Long id;

    public void setName(String name) {
        this.name = name;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * The string is parsed as a Long, so a null or non-numeric value throws NumberFormatException.
     * For example, "17" stores 17L.
     */
    public void setId(String id) {
        this.id = Long.parseLong(id);
    }

    @Nullable
    public String getId() {
        // Example: a stored 17L returns "17"; an unset ID returns null.
        return id == null ? null : String.valueOf(id);
    }

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        // Needs both ID and name to be set, because a missing one fails with NullPointerException.
        // The ID string becomes the value and the name becomes the label.
        return ValueWithLabel.create(Preconditions.checkNotNull(id.toString()), Preconditions.checkNotNull(name));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance with the same ID and name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PivotalBasicObject other = (PivotalBasicObject) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }
}
