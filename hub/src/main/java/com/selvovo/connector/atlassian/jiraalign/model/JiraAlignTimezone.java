/*
 * Maps the time-zone JSON object, reading only its StandardName property, which stays null when
 * absent.
 */
package com.selvovo.connector.atlassian.jiraalign.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignTimezone {

    @SerializedName("StandardName")
    private String standardName;

    @Nullable
    public String getStandardName() {
        return standardName;
    }
}
