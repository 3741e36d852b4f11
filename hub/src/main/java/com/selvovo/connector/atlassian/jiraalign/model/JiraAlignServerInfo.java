/*
 * Maps the server information JSON object, binding its Version and ServerTimeZone properties
 * through Gson names. Either getter returns null when the property is absent.
 */
package com.selvovo.connector.atlassian.jiraalign.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignServerInfo {

    @SerializedName("Version")
    private JiraAlignVersion version;

    @SerializedName("ServerTimeZone")
    private JiraAlignTimezone timezone;

    @Nullable
    public JiraAlignVersion getVersion() {
        return version;
    }

    @Nullable
    public JiraAlignTimezone getTimezone() {
        return timezone;
    }
}
