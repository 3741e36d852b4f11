/*
 * Adds a grouped "and"/"or" condition tree to the base query, which Gson writes under "where" next
 * to the inherited type, fields, paging and orders.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenQueryRequestWithMultipleConditions extends ClarizenQueryRequest {

    /**
     * The concrete list class decides whether its JSON nests "and" or "or".
     */
    @SerializedName("where")
    private final ClarizenConditionsList where;

    ClarizenQueryRequestWithMultipleConditions(String typeName, List<String> fields, ClarizenConditionsList where, @Nullable List<ClarizenOrderBy> orderBy) {
        super(typeName, fields, orderBy);
        this.where = where;
    }

}
