package com.selvovo.connector.planview.sql;

import java.util.List;

/**
 * Runs the rendered SQL; each inner list holds one row's values in select order.
 */
public interface PlanviewSqlQueryProcessor {

    /**
     * Processes the given SQL query. Returns the raw result or collection of raw objects.
     * 
     * @param sqlQuery
     *            to be processed
     * @return the query result, each element of the list represents a row
     */
    List<List<Object>> process(String sqlQuery);
}
