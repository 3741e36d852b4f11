/*
 * Builds one where-clause condition, which Gson serializes as a field reference, an operator
 * string and a right-hand value. Single-value constructors put the value under "value", and array
 * constructors put it under "values". The operator comes either straight from a ClarizenOperator
 * or from a ConditionOperator translated by convertOperator.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.search.ConditionOperator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenCondition {

    /**
     * Serialized as {"fieldName": name}, which keeps the field reference an object and not a bare
     * string.
     */
    @SerializedName("leftExpression")
    private final Map<String, String> leftExpression;

    @SerializedName("operator")
    private final String operator;

    @SerializedName("rightExpression")
    private final Map<String, Object> rightExpression;

    /**
     * The right side is a HashMap because Guava's ImmutableMap rejects null values, and value is
     * allowed to be null here.
     */
    public ClarizenCondition(String fieldName, @Nullable String value, ClarizenOperator operator) {
        this.leftExpression = ImmutableMap.of("fieldName", fieldName);
        this.operator = operator.getOperator();
        this.rightExpression = new HashMap<String, Object>();
        this.rightExpression.put("value", value);
    }

    @SuppressWarnings("null @Nullable")
    public ClarizenCondition(String fieldName, @Nullable String value, ConditionOperator operator) {
        this.leftExpression = ImmutableMap.of("fieldName", fieldName);
        this.operator = convertOperator(operator);
        this.rightExpression = new HashMap<String, Object>();
        this.rightExpression.put("value", value);
    }

    /**
     * The array is cast to Object so that it fits the Map<String, Object> value type of
     * rightExpression.
     */
    @SuppressWarnings("null @Nullable")
    public ClarizenCondition(String fieldName, @Nullable String[] value, ClarizenOperator operator) {
        this.leftExpression = ImmutableMap.of("fieldName", fieldName);
        this.operator = operator.getOperator();
        this.rightExpression = ImmutableMap.of("values", (Object) value);
    }

    @SuppressWarnings("null @Nullable")
    public ClarizenCondition(String fieldName, @Nullable  String[] value, ConditionOperator operator) {
        this.leftExpression = ImmutableMap.of("fieldName", fieldName);
        this.operator = convertOperator(operator);
        this.rightExpression = ImmutableMap.of("values", (Object) value);
    }

    /**
     * Converts a {@link ConditionOperator} to a Clarizen search operator
     */
    private String convertOperator(ConditionOperator conditionOperator) {
        // For example, GREATER_THAN maps to "GreaterThan", and that string is written as the JSON
        // operator.
        switch (conditionOperator) {
        case EQUALS:
            return "Equal";
        case CONTAINS:
            return "Contains";
        case NOT_EQUALS:
            return "NotEqual";
        case GREATER_THAN:
            return "GreaterThan";
        case LESS_THAN:
            return "LessThan";
        }
        // A constant not listed above falls through to an empty operator string.
        return "";
    }

}
