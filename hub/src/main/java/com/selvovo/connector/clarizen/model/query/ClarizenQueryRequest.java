/*
 * Carries the base JSON body of a query, which holds the type name, the selected fields, paging
 * and optional sort orders.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenQueryRequest {
    @SerializedName("typeName")
    private final String typeName;

    @SerializedName("fields")
    private final List<String> fields;
    
    /**
     * Not final, because setPaging swaps the window between calls for successive pages.
     */
    @SerializedName("paging")
    private ClarizenPaging paging;
    
    @SerializedName("orders")
    @Nullable
    private final List<ClarizenOrderBy> orderBy;

    ClarizenQueryRequest(String typeName, List<String> fields, @Nullable List<ClarizenOrderBy> orderBy) {
        this.typeName = typeName;
        // The field list is copied, so later changes to the caller's list do not alter the
        // request.
        this.fields = ImmutableList.copyOf(fields);
        this.paging = ClarizenPaging.INITIAL_PAGING;
        // A null order list stays null instead of becoming an empty list.
        this.orderBy = orderBy == null ? null : ImmutableList.copyOf(orderBy);
    }

    ClarizenPaging getPaging() {
		return paging;
	}
    
    public void setPaging(ClarizenPaging paging) {
		this.paging = paging;
	}
}
