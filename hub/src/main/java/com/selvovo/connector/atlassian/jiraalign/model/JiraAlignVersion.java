/*
 * Maps the version JSON object, binding its Number and BuildNumber properties as strings. Each
 * stays null when the response omits it.
 */
package com.selvovo.connector.atlassian.jiraalign.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignVersion {

    @SerializedName("Number")
    private String number;

    @SerializedName("BuildNumber")
    private String buildNumber;

    @Nullable
    public String getNumber() {
        return number;
    }

    @Nullable
    public String getBuildNumber() {
        return buildNumber;
    }
}
