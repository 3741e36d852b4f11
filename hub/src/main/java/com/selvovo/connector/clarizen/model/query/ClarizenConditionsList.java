/*
 * Lets single conditions and whole nested groups be added to one where expression.
 */
package com.selvovo.connector.clarizen.model.query;

public interface ClarizenConditionsList {

    void addCondition(ClarizenCondition condition);

    void addNestedExpression(ClarizenConditionsList nestedConditions);
}
