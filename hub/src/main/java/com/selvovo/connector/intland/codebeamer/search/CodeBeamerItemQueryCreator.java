/*
 * Builds query strings for item searches. The two tracker methods fill a template with the tracker
 * id, and the V1 method also with the project id. createV3CustomQuery converts a flat AND or OR
 * expression of attribute conditions into a parenthesised clause, appends the tracker filter and
 * adds ORDER_BY. Every query it returns is sorted newest modification first.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.google.common.base.Joiner;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.List;

public class CodeBeamerItemQueryCreator {
    private static final String ORDER_BY = "order by modifiedAt desc";

    public static String createV3QueryStringForTracker(SearchDefinition searchDefinition) {
        return UriUtil.replaceFormParameters("tracker.id={type:unencoded} {orderBy:unencoded}", searchDefinition.getAttributeChecked(ArtifactFields.TYPE).getId(),
                ORDER_BY);
    }

    public static String createV1QueryStringForTracker(SearchDefinition searchDefinition) {
        return UriUtil.replaceFormParameters("project.id={project:unencoded} and tracker.id={type:unencoded} {orderBy:unencoded}",
                searchDefinition.getAttributeChecked(ArtifactFields.PROJECT).getId(),
                searchDefinition.getAttributeChecked(ArtifactFields.TYPE).getId(), ORDER_BY);
    }

    /**
     * Example: an AND expression holding name EQUALS a'b and description CONTAINS x, where name
     * and description are field identities, with tracker id 42, gives (name='a\'b' AND description
     * LIKE '%x%') AND tracker.id=42 order by modifiedAt desc. An expression with no conditions
     * gives () AND tracker.id=42 followed by the ordering.
     */
    public static String createV3CustomQuery(QueryLanguageSearchDefinition searchDefinition) {
        LogicalExpression logicalExpression = searchDefinition.getExpression();
        String fullQuery = convertLogicalExpressionToQueryString(logicalExpression);
        fullQuery += " AND tracker.id=" + searchDefinition.getAttributeChecked(ArtifactFields.TYPE).getId();
        return UriUtil.replaceFormParameters("{fullQuery:unencoded} {orderBy:unencoded}", fullQuery, ORDER_BY);
    }

    private static String convertLogicalExpressionToQueryString(LogicalExpression logicalExpression) {
        List<SearchExpression> expressions = logicalExpression.getExpressions();
        List<String> queries = new ArrayList<>();
        for (SearchExpression expression : expressions) {
            AttributeCondition condition = getAttributeCondition(expression);
            queries.add(buildQueryString(condition));
        }
        return joinQueriesWithOperators(logicalExpression, queries);
    }

    /**
     * Only AndExpression and OrExpression are joined, and any other LogicalExpression subtype
     * raises IllegalArgumentException. The surrounding parentheses keep the clause grouped before
     * the tracker filter is ANDed on.
     */
    private static String joinQueriesWithOperators(LogicalExpression logicalExpression, List<String> queries) {
        if (logicalExpression instanceof LogicalExpression.AndExpression) {
            return "(" + Joiner.on(" AND ").join(queries) + ")";
        } else if (logicalExpression instanceof LogicalExpression.OrExpression) {
            return "(" + Joiner.on(" OR ").join(queries) + ")";
        } else {
            throw new IllegalArgumentException("Unknown expression type: " + logicalExpression.getClass().getSimpleName());
        }
    }

    /**
     * Only one level is supported: a nested LogicalExpression is rejected, and any other
     * expression is cast to AttributeCondition, so a different type would fail with
     * ClassCastException.
     */
    private static AttributeCondition getAttributeCondition(SearchExpression expression) {
        if(expression instanceof LogicalExpression) {
            throw new IllegalArgumentException("Nested expressions are not supported.");
        } else {
            return (AttributeCondition) expression;
        }
    }

    private static String buildQueryString(AttributeCondition attributeCondition) {
        String fieldId = attributeCondition.getField().getIdentity();
        return fieldId + getOperatorAndValue(attributeCondition);
    }

    /**
     * Only EQUALS and CONTAINS are mapped. The value's toString is escaped and quoted, and
     * CONTAINS also wraps it in % so it matches anywhere in the field.
     */
    private static String getOperatorAndValue(AttributeCondition attributeCondition) {
        switch (attributeCondition.getOperator()) {
            case EQUALS:
                return "='" + escapeStringLiteral(attributeCondition.getValue().toString()) + "'";
            case CONTAINS:
                return " LIKE '" + buildContainsString(escapeStringLiteral(attributeCondition.getValue().toString())) + "'";
            default:
                throw new IllegalArgumentException("Unsupported condition operator:" + attributeCondition.getOperator());
        }
    }

    private static String buildContainsString(String value) {
        return "%" + value + "%";
    }

    /**
     * Backslashes are doubled before quotes are escaped, because in the reverse order the
     * backslash added for a quote would itself be doubled. Example: it's becomes it\'s.
     */
    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
