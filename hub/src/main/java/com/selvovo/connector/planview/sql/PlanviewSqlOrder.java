/*
 * Any ORDER BY entry, rendered as SQL text by getSqlExpression.
 */
package com.selvovo.connector.planview.sql;

public interface PlanviewSqlOrder {

    public String getSqlExpression();
}
