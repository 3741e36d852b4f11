package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized as a value plus a fixed "Minutes" unit, so callers must convert first, e.g. 2 hours
 * as 120.0.
 */
public class ClarizenDuration {

    @SerializedName("value")
    private final Double value;

    @SerializedName("unit")
    private final String unit = "Minutes";

    /**
     * Constructor for duration converted into minutes.
     * 
     * @param minutes
     *            duration in minutes
     */
    public ClarizenDuration(Double minutes) {
        this.value = minutes;
    }

}
