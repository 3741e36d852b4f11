/*
 * Adds a single condition to the base query body, which Gson writes under "where" next to the
 * inherited type, fields, paging and orders.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenQueryRequestWithCondition extends ClarizenQueryRequest {

    /**
     * Set once by the constructor, and always non-null under the package's non-null default.
     */
    @SerializedName("where")
    private final ClarizenCondition where;

    ClarizenQueryRequestWithCondition(String typeName, List<String> fields, ClarizenCondition where,  @Nullable List<ClarizenOrderBy> orderBy) {
        super(typeName, fields, orderBy);
        this.where = where;
    }

}
