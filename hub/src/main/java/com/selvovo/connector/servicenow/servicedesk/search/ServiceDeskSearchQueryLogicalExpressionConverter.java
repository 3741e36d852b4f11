/*
 * Converts a query-language search definition into a ServiceNow encoded query string. The result
 * is made of clauses joined by "^": an optional sys_class_name restriction, then the attribute
 * conditions joined by the expression's AND or OR operator, then a fixed ordering clause. Each
 * condition becomes field, operator and value. Synthetic summary and formatted id fields are
 * queried as sys_id, dates are formatted in UTC, and some not-equal or boolean-false cases also
 * match empty values.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimePrecision;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskSyntheticFieldUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

class ServiceDeskSearchQueryLogicalExpressionConverter {

    private static final String ISEMPTY_OPERATOR = "ISEMPTY";
    /**
     * ServiceNow's OR separator; it joins the filters of OR expressions and the extra empty-value
     * clause.
     */
    private static final String OR_OPERATOR = "^OR";
    private final ServiceDeskDateTimeFormatter dateTimeFormatter = new ServiceDeskDateTimeFormatter();

    String convertLogicalExpressionToString(QueryLanguageSearchDefinition searchDefinition,
            Schema artifactSchema) {
        ValueWithLabel type = searchDefinition.getAttributeChecked(ServiceDeskFields.TYPE);
        LogicalExpression expression = searchDefinition.getExpression();
        List<SearchExpression> expressions = expression.getExpressions();
        /*
         * Handles a single flat logical expression (<attr><op><val> <ORop/ANDop> ...). Only attribute conditions
         * are converted; nested expressions are skipped, so mixed and/or expressions are not supported.
         */
        String coreSystemClassNameQuery =
                MessageFormat.format("sys_class_name={0}", type.getId());
        // Sorts newest-updated first, with sys_id as a secondary key so records with equal update
        // times keep a fixed order.
        String orderByUpdateClause = "ORDERBYDESCsys_updated_on^ORDERBYsys_id";

        // Non-attribute sub-expressions are dropped silently, so they neither filter nor fail.
        List<String> queryFilters =
                expressions.stream().filter(subExpression -> subExpression instanceof AttributeCondition)
                        .map(subExpression -> createFilter((AttributeCondition) subExpression))
                        .collect(Collectors.toList());
        // Any expression that is neither AND nor OR throws IllegalArgumentException.
        String operatorForExpression = getOperatorForExpression(expression);
        String queryFilterString = Joiner.on(operatorForExpression).join(queryFilters);
        Joiner logicalExpressionJoiner = Joiner.on("^");
        List<String> clauses = new ArrayList<>();

        // Only restrict by sys_class_name when the schema has that field
        if (artifactSchema.hasField(ServiceDeskFieldTemplates.SYS_CLASS_NAME)) {
            clauses.add(coreSystemClassNameQuery);
        }
        // With no attribute conditions the filter part is left out, avoiding an empty clause
        // between two "^".
        if (!Strings.isNullOrEmpty(queryFilterString)) {
            clauses.add(queryFilterString);
        }
        clauses.add(orderByUpdateClause);
        // Example: type id incident, AND of priority=1 and state!=6 gives
        // sys_class_name=incident^priority=1^state!=6^ORstateISEMPTY^ORDERBYDESCsys_updated_on^ORDERBYsys_id.
        return logicalExpressionJoiner.join(clauses);
    }

    @VisibleForTesting
    String createFilter(AttributeCondition attributeCondition) {
        String returnValue;
        ConditionOperator operator = attributeCondition.getOperator();
        // Empty-check operators carry no value, so they take a separate path that writes only
        // field and operator.
        if (ConditionOperator.EMPTY.equals(operator) || ConditionOperator.NOT_EMPTY.equals(operator)) {
            returnValue = createEmptyValueFilter(attributeCondition);
        } else {
            returnValue = createNonEmptyValueFilter(attributeCondition, attributeCondition.getValue());
        }
        return returnValue;
    }

    private String createNonEmptyValueFilter(AttributeCondition attributeCondition, Object value) {
        StringBuilder query = new StringBuilder();
        String queryFieldId = getFieldId(attributeCondition.getField());
        query.append(queryFieldId);

        ConditionOperator operator = attributeCondition.getOperator();
        query.append(getConditionOperator(operator));
        // The condition value must be non-null here, since getQueryValue calls methods on it.
        query.append(getQueryValue(attributeCondition.getField(), value));
        Class<?> conditionFieldType = attributeCondition.getField().getType();
        // Example: active=false becomes active=false^ORactiveISEMPTY, and name!=x becomes
        // name!=x^ORnameISEMPTY.
        if (requiresOrIsEmptyClauseAppended(value, operator, conditionFieldType)) {
            query.append(OR_OPERATOR);
            query.append(queryFieldId);
            query.append(ISEMPTY_OPERATOR);
        }
        return query.toString();
    }

    /**
     * Whether an "OR field is empty" clause must be appended so that records with an empty value also match. This is
     * the case for not-equals conditions on non-boolean fields, and for boolean conditions that amount to "false".
     *
     * @param value
     *            The value from the condition
     * @param operator
     *            The comparison operator used
     * @param conditionFieldType
     *            The type to compare against
     * @return True if we need to append the conditions
     */
    private boolean requiresOrIsEmptyClauseAppended(Object value, ConditionOperator operator,
            Class<?> conditionFieldType) {
        return isNonBooleanFieldNotEqualsCondition(operator, conditionFieldType)
                || isBooleanFieldRequiringIsEmptyClause(value, operator, conditionFieldType);
    }

    private boolean isBooleanFieldRequiringIsEmptyClause(Object value, ConditionOperator operator,
            Class<?> conditionFieldType) {
        // True only for a Boolean field compared as equal to false or as not equal to true;
        // active=true gets no extra clause.
        return Objects.equals(Boolean.class, conditionFieldType)
                && ((Objects.equals(ConditionOperator.EQUALS, operator) && Objects.equals(Boolean.FALSE, value))
                        || (Objects.equals(ConditionOperator.NOT_EQUALS, operator)
                                && Objects.equals(Boolean.TRUE, value)));
    }

    private boolean isNonBooleanFieldNotEqualsCondition(ConditionOperator operator, Class<?> conditionFieldType) {
        return !Objects.equals(Boolean.class, conditionFieldType)
                && Objects.equals(ConditionOperator.NOT_EQUALS, operator);
    }

    private String createEmptyValueFilter(AttributeCondition attributeCondition) {
        StringBuilder query = new StringBuilder();
        ConditionOperator operator = attributeCondition.getOperator();
        // Produces, for example, assigned_toISEMPTY or assigned_toISNOTEMPTY, with no value part.
        query.append(getFieldId(attributeCondition.getField()));
        query.append(getConditionOperator(operator));
        return query.toString();
    }

    private String getFieldId(Field<?> field) {
        if (ServiceDeskSyntheticFieldUtils.isSyntheticSummaryOrFormattedId(field)) {
            // Synthetic summary and formatted id are shown as the sys id, so conditions on them
            // are matched against sys_id.
            return "sys_id";
        } else {
            return field.getIdentity();
        }

    }

    private String getQueryValue(Field<?> field, Object value) {
        String returnValue;
        Class<?> type = field.getType();
        // For label-valued fields, the stored id is compared rather than the label; a value of
        // another class falls through to toString.
        if (Objects.equals(type, ValueWithLabel.class) && ValueWithLabel.class.isAssignableFrom(value.getClass())) {
            returnValue = ((ValueWithLabel) value).getId();
        } else if (Objects.equals(type, java.util.Date.class)) {
            returnValue = convertDateToUtcString(field, (Date) value);
        } else {
            returnValue = value.toString();
        }
        return returnValue;
    }

    private String convertDateToUtcString(Field<?> dateField, Date dateValueForField) {
        String returnValue;
        FieldConstraints constraints = dateField.getConstraints();
        // Without a precision constraint, dates are formatted to day precision.
        if (constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)) {
            returnValue = dateTimeFormatter.formatAsUtc(dateValueForField,
                    constraints.<DateTimePrecision> getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision());
        } else {
            returnValue = dateTimeFormatter.formatAsUtc(dateValueForField, TimeUnit.DAYS);
        }
        return returnValue;
    }

    @VisibleForTesting
    String getOperatorForExpression(LogicalExpression logicalExpression) {
        String returnValue;
        if (logicalExpression instanceof LogicalExpression.AndExpression) {
            returnValue = "^";
        } else if (logicalExpression instanceof LogicalExpression.OrExpression) {
            returnValue = OR_OPERATOR;
        } else {
            throw new IllegalArgumentException("Unknown expression type: " + logicalExpression.getClass().getSimpleName());
        }
        return returnValue;
    }

    /**
     * Maps a condition operator to the ServiceNow encoded query syntax.
     *
     * @param conditionOperator
     *            The operator.
     * @return The ServiceNow operator.
     */
    @VisibleForTesting
    String getConditionOperator(ConditionOperator conditionOperator) {
        // Only these seven operators are supported; any other ConditionOperator throws
        // IllegalArgumentException.
        String returnValue;
        switch (conditionOperator) {
        case EQUALS:
            returnValue = "=";
            break;
        case NOT_EQUALS:
            returnValue = "!=";
            break;
        case CONTAINS:
            // CONTAINS maps to LIKE, ServiceNow's substring match.
            returnValue = "LIKE";
            break;
        case GREATER_THAN:
            returnValue = ">";
            break;
        case LESS_THAN:
            returnValue = "<";
            break;
        case EMPTY:
            returnValue = "ISEMPTY";
            break;
        case NOT_EMPTY:
            returnValue = "ISNOTEMPTY";
            break;
        default:
            throw new IllegalArgumentException("Operator not supported:" + conditionOperator);
        }
        return returnValue;
    }
}
