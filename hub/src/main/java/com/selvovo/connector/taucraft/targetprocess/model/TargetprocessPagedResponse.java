package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base for paged responses; holds the raw Next value, which is null when absent.
 */
public class TargetprocessPagedResponse {
    @SerializedName("Next")
    private String next;

    public String getNext() {
        return next;
    }
}
