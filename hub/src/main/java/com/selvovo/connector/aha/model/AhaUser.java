package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user; every getter may return null when its key is absent.
 */
public class AhaUser {

    /**
     * Gson's string reading also accepts a JSON number and returns it as its text.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getEmail() {
        return this.email;
    }
}
