package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson model of a user.
 */
public class QaSymphonyPerson {

    @SerializedName("id")
    private @Nullable
    String id;

    @SerializedName("username")
    private @Nullable
    String username;

    @SerializedName("email")
    private @Nullable
    String email;

    @SerializedName("first_name")
    private @Nullable
    String firstName;

    @SerializedName("last_name")
    private @Nullable
    String lastName;

    /**
     * Every getter may return null, because a property missing from the JSON leaves its field
     * unset.
     */
    public @Nullable
    String getId() {
        return id;
    }

    public @Nullable
    String getUsername() {
        return username;
    }

    public @Nullable
    String getEmail() {
        return email;
    }

    public @Nullable
    String getFirstName() {
        return firstName;
    }

    public @Nullable
    String getLastName() {
        return lastName;
    }

    /**
     * Only the id is printed, so names and e-mail addresses stay out of logs.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).toString();
    }
}
