package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Model for the response to a GET request for a list of user objects.
 * 
 */
public class AhaUsersListResponse extends AhaPaginatedResponse {
    @SerializedName("users")
    private List<AhaUser> users;

    /**
     * Returns an empty list when the response has no "users" key.
     */
    public List<AhaUser> getUsers() {
        return users == null ? Collections.emptyList() : users;
    }
}
