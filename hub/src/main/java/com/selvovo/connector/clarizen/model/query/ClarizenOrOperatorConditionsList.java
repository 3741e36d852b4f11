/*
 * Works like the "and" list, but Gson writes the list under the key "or". Conditions and nested
 * lists are kept in the order they were added, so an "and" list nested inside gives grouped logic.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClarizenOrOperatorConditionsList implements ClarizenConditionsList {

    @SerializedName("or")
    private final List<Object> conditions = new ArrayList<Object>();

    @Override
    public void addCondition(ClarizenCondition condition) {
        conditions.add(condition);
    }

    @Override
    public void addNestedExpression(ClarizenConditionsList nestedConditions) {
        conditions.add(nestedConditions);
    }

}
