package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A user as read from JSON, with id, first and last name, email and active flag, each of which may
 * be null. getName builds a display name: when both parts are present it gives "last, first", so
 * first name A and last name B give "B, A". A single part is returned as it is, and if neither is
 * present the result is an empty string, so getName never returns null.
 */
public class QaCompleteUser {
    @Nullable
    @SerializedName("id")
    private String id;

    @Nullable
    @SerializedName("first_name")
    private String firstName;

    @Nullable
    @SerializedName("last_name")
    private String lastName;

    @Nullable
    @SerializedName("email")
    private String email;

    @Nullable
    @SerializedName("is_active")
    private Boolean isActive;

    @Nullable
    public String getId() {
        return this.id;
    }

    @NonNull
    public String getName() {
        if (null == this.firstName && null != this.lastName) {
            return Preconditions.checkNotNull(this.lastName);
        }

        if (null != this.firstName && null == this.lastName) {
            return Preconditions.checkNotNull(this.firstName);
        }

        if (null == this.firstName && null == this.lastName) {
            return "";
        }

        return Preconditions.checkNotNull(this.lastName) + ", " + Preconditions.checkNotNull(this.firstName);
    }

    @Nullable
    public String getFirstName() {
        return this.firstName;
    }

    @Nullable
    public String getLastName() {
        return this.lastName;
    }

    @Nullable
    public String getEmail() {
        return this.email;
    }

    @Nullable
    public Boolean getIsActive() {
        return this.isActive;
    }
}
