/*
 * Sort directions; PlanviewSqlOrderByColumn appends their constant names as written.
 */
package com.selvovo.connector.planview.sql;

public enum PlanviewSqlOrderDirection {

    ASC, DESC;
}
