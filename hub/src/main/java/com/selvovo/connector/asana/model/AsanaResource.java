/*
 * The gid and resource_type that all the model subclasses share, filled by Gson from the JSON.
 */
package com.selvovo.connector.asana.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("nullness")
public class AsanaResource {
    private String gid;

    @SerializedName("resource_type")
    private String resourceType;

    public String getGid() {
        return gid;
    }

    public String getResourceType() {
        return resourceType;
    }
}
