/*
 * Collects conditions and nested condition lists in insertion order in one list, which Gson writes
 * under the JSON key "and", so nesting these lists builds a grouped where tree.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClarizenAndOperatorConditionsList implements ClarizenConditionsList {

    @SerializedName("and")
    private final List<Object> and = new ArrayList<Object>();

    @Override
    public void addCondition(ClarizenCondition condition) {
        and.add(condition);
    }

    @Override
    public void addNestedExpression(ClarizenConditionsList nestedConditions) {
        and.add(nestedConditions);
    }

}
