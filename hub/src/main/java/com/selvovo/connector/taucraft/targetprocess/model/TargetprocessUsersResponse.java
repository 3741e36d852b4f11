/*
 * Gson-mapped paged response whose Items array becomes person models; getItems returns the list as
 * parsed, with no empty default.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessUsersResponse extends TargetprocessPagedResponse {
    @SerializedName("Items")
    private List<TargetprocessModelPerson> items;

    public List<TargetprocessModelPerson> getItems() {
        return items;
    }
}
