/*
 * Pairs each constant with the exact string written to a condition's operator field.
 */
package com.selvovo.connector.clarizen.model.query;

public enum ClarizenOperator {

    EQUAL("Equal"), IN("In");

    private final String operator;

    private ClarizenOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

}
