/*
 * Base for list responses, giving each subclass the pagination block read from the same JSON
 * object.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

public abstract class AhaPaginatedResponse {

    @SerializedName("pagination")
    private AhaPagination paginationInfo;

    public AhaPagination getPaginationInfo() {
        return this.paginationInfo;
    }

}
