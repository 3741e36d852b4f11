/*
 * Turns a query-language search definition into an OSLC where-clause string for Pro Cloud Server.
 * toQueryString first adds the resource-type term, plus the dcterms:type term for non-diagram
 * types. It then adds one term per top-level condition and joins all terms with " and ". Each
 * condition becomes a namespace-prefixed key, then an operator and a quoted, escaped value. Person
 * and stereotype fields get a nested name match instead of a plain value.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.google.common.base.Joiner;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerNamespaces;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactSchemaScope;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProCloudServerQueryLanguageBuilder {

    private final QueryLanguageSearchDefinition searchDefinition;

    ProCloudServerQueryLanguageBuilder(QueryLanguageSearchDefinition searchDefinition) {
        this.searchDefinition = searchDefinition;
    }

    String toQueryString() {
        List<String> queryTerms = new ArrayList<>();
        ValueWithLabel type = searchDefinition.getAttributeChecked(ProCloudServerArtifactSchemaScope.TYPE);
        ProCloudServerArtifactType artifactType = ProCloudServerArtifactType.getChecked(type);
        // Quotes here are literal, not URL-encoded as in the collection search path. Example:
        // resource type R and non-diagram type id X give ss:resourcetype="R" and dcterms:type="X".
        queryTerms.add("ss:resourcetype=\"" + artifactType.resourceType() + "\"");
        if (!artifactType.isDiagram()) {
            queryTerms.add("dcterms:type=\"" + type.getId() + "\"");
        }
        addLogicalExpression(searchDefinition.getExpression(), queryTerms);
        // With no conditions, the result holds only the one or two type terms.
        return Joiner.on(" and ").join(queryTerms);
    }

    private void addLogicalExpression(LogicalExpression logicalExpression, List<String> queryTerms) {
        // Only direct children of the top-level expression are visited. A child that is itself a
        // LogicalExpression makes the method throw, and every other child is cast to
        // AttributeCondition.
        for (SearchExpression expression : logicalExpression.getExpressions()) {
            if (expression instanceof LogicalExpression) {
                throw new IllegalArgumentException("Nested expressions are not supported.");
            }
            queryTerms.add(toOslcQueryTerm((AttributeCondition) expression));
        }
    }

    private String toOslcQueryTerm(AttributeCondition condition) {
        return getKey(condition) + getOslcCondition(condition);
    }

    private String getKey(AttributeCondition condition) {
        Field<?> field = condition.getField();
        String namespace = field.getPropertyChecked(ProCloudServerFieldPropertyKeys.NAMESPACE);
        String identity = field.getIdentity();
        // The prefix mapped from the field's namespace is prepended straight to the identity; no
        // separator is added here.
        return ProCloudServerNamespaces.getPrefix(namespace) + identity;
    }

    private String getOslcCondition(AttributeCondition condition) {
        // Only the four operators offered by the define operation are mapped; any other operator
        // throws IllegalArgumentException.
        switch (condition.getOperator()) {
        case EQUALS:
            return newCondition(condition, "=");
        case NOT_EQUALS:
            return newCondition(condition, "!=");
        case GREATER_THAN:
            return newCondition(condition, ">");
        case LESS_THAN:
            return newCondition(condition, "<");
        default:
            throw new IllegalArgumentException("Unsupported condition operator:" + condition.getOperator());
        }
    }

    private String newCondition(AttributeCondition condition, String operator) {
        if (isPersonField(condition.getField())) {
            // Person fields are matched on foaf:name inside braces, appended right after the key.
            // Example: EQUALS with value v gives {foaf:name="v"}.
            return "{foaf:name" + operator + "\"" + escape(getProCloudServerValue(condition)) + "\"}";
        } else if (isStereotypeField(condition.getField())) {
            // Stereotype fields use the same nested form, with ss:name in place of foaf:name.
            return "{ss:name" + operator + "\"" + escape(getProCloudServerValue(condition)) + "\"}";
        }

        // Values are quoted with backslashes and double quotes escaped inside the string literal.
        return operator + "\"" + escape(getProCloudServerValue(condition)) + "\"";
    }

    private static String escape(String value) {
        // Backslashes must be doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too. Example: a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private String getProCloudServerValue(AttributeCondition condition) {
        Object value = condition.getValue();
        // ValueWithLabel values contribute their id, not their label.
        if (value instanceof ValueWithLabel) {
            return ((ValueWithLabel) value).getId();
        } else if (value instanceof Date) {
            // Dates are reduced to year-month-day, so the time of day is dropped; a new formatter
            // is built on each call.
            Dates dateFormat = Dates.newDatesBuilder().withPatterns("yyyy-MM-dd").create();
            return dateFormat.format((Date) value);
        } else {
            // Every other value, such as a string, number, boolean or URI, is rendered with
            // toString.
            return value.toString();
        }
    }

    private boolean isPersonField(Field<?> field) {
        // This uses the same test as the define operation, so person fields offered EQUALS only
        // there are the ones rendered in nested form here.
        return Boolean.TRUE.equals(field.getProperty(ProCloudServerFieldPropertyKeys.IS_PERSON));
    }

    private boolean isStereotypeField(Field<?> field) {
        return ProCloudServerFieldTemplates.STEREOTYPE.equals(field.getFieldTemplate());
    }

}
