/*
 * Gson-mapped link pairing a rel key with an href. Other model classes scan their link lists for a
 * given rel, such as self or module.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyLink {

    @SerializedName("rel")
    private @Nullable
    String linkKey;

    @SerializedName("href")
    private @Nullable
    String linkUrl;

    QaSymphonyLink() {
        // Hide
    }

    public @Nullable
    String getLinkKey() {
        return linkKey;
    }

    public @Nullable
    String getLinkUrl() {
        return linkUrl;
    }

}
