/*
 * A WHERE or ON condition; its SQL text comes from toString, which this interface redeclares.
 */
package com.selvovo.connector.planview.sql;

public interface PlanviewSqlQueryCondition {

    @Override
    public String toString();
}
