/*
 * Produces an SQL value fragment; the comparison factories call apply once when building a
 * condition.
 */
package com.selvovo.connector.planview.sql;

public interface PlanviewSqlQueryFunction {

    String apply();
}
