package com.selvovo.hub.sql;

/**
 * Static SQL-related constants.
 */
public class Sql {

    /**
     * The maximum varchar size.
     */
    public static final int MAX_VARCHAR_SIZE = 4000;

    /**
     * The maximum number of values in an "in condition"
     */
    public static final int IN_CONDITION_MAXIMUM_EXPRESSION_COUNT = 1000;

    private Sql() {
    }
}
