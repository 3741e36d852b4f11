package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for the response to a GET request for a user object.
 * 
 */
public class AhaUserResponse {
    /**
     * Null when the response has no "user" key.
     */
    @SerializedName("user")
    private AhaUser user;

    public AhaUser getUser() {
        return this.user;
    }
}
