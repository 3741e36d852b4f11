/*
 * Extends a basic id-and-name item with the workspace_type value read from JSON.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

public class AhaProduct extends AhaBasicItem {

    @SerializedName("workspace_type")
    private String workspaceType;

    public String getWorkspaceType() {
        return this.workspaceType;
    }

}
