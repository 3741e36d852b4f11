/*
 * Marker type for single comparisons; some join overloads require it for ON.
 */
package com.selvovo.connector.planview.sql;

public interface PlanviewSqlQueryConditionComparison extends PlanviewSqlQueryCondition {

}
