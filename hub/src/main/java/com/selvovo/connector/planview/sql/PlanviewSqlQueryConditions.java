/*
 * Creates the two condition forms: comparison, package-private, builds one column-operator-value
 * test, and compound joins a list of conditions with one operator, as or does.
 */
package com.selvovo.connector.planview.sql;

import java.util.List;

public class PlanviewSqlQueryConditions {

    static PlanviewSqlQueryConditionComparison comparison(String column, String operator, String conditionalValue) {
        return new QueryConditionComparisonImpl(column, operator, conditionalValue);
    }

    public static PlanviewSqlQueryCondition compound(String operator, List<PlanviewSqlQueryCondition> conditions) {
        return new QueryConditionCompound(operator, conditions);
    }
}
