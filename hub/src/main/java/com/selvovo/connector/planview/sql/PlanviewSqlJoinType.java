/*
 * Join kinds; getName turns underscores in a constant's name into spaces.
 */
package com.selvovo.connector.planview.sql;

public enum PlanviewSqlJoinType {

    INNER, LEFT;

    public String getName() {
        return name().replace('_', ' ');
    }
}
