/*
 * Turns a search definition into an Integrity query string by walking its expression tree
 * recursively. Leaf attribute conditions are rendered by whichever creator the factory picks for
 * each condition. Logical nodes join their children's strings with and/or inside parentheses. The
 * result is then combined with a filter for the artifact type taken from the schema scope. Nesting
 * depth is capped, and empty logical nodes are rejected with ConnectorException.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * Helper class for converting a {@link LogicalExpression} to the string query
 * format for Integrity.
 */
class IntegrityQueryLogicalExpressionConverter {
    private final IntegrityCommonQueryBuilder queryBuilder;
    private final IntegrityLogicalExpressionQueryCreatorFactory queryCreatorFactory;

    /**
     * Production constructor, in which both collaborators share the same repository state. The
     * second constructor lets tests supply them directly.
     */
    IntegrityQueryLogicalExpressionConverter(RepositoryState repositoryState) {
        this(new IntegrityCommonQueryBuilder(repositoryState),
                new IntegrityLogicalExpressionQueryCreatorFactory(repositoryState));
    }

    @VisibleForTesting
    IntegrityQueryLogicalExpressionConverter(IntegrityCommonQueryBuilder queryBuilder,
            IntegrityLogicalExpressionQueryCreatorFactory queryCreatorFactory) {
        this.queryBuilder = queryBuilder;
        this.queryCreatorFactory = queryCreatorFactory;
    }

    /**
     * Create a query string from the search definition
     * 
     * @param searchDefinition
     *            - the search definition containing the query
     * @return string query for Integrity
     */
    String createQueryString(QueryLanguageSearchDefinition searchDefinition) {
        // The field expression is converted before the type filter is read, so a failing
        // expression stops the build before the scope is consulted.
        String queryStringForFields = createQueryStringForFields(searchDefinition);
        return createQueryStringWithType(searchDefinition, queryStringForFields);
    }

    /**
     * Creates a query string with the type filter of the search definition's
     * schema scope.
     * 
     * @param searchDefinition
     *            - the search definition containing the type information
     * @param queryStringForFields
     *            - the base query string for the actual fields and their filter
     * @return string query with the type information
     */
    @VisibleForTesting
    String createQueryStringWithType(
            QueryLanguageSearchDefinition searchDefinition, String queryStringForFields) {
        // The TYPE value of the schema scope selects which artifact type the query is limited to.
        ValueWithLabel typeValueWithLabel = searchDefinition.getArtifactSchemaScope()
                .getAttributeChecked(ArtifactFields.TYPE);
        String typeFilter = queryBuilder.typeFilter(typeValueWithLabel);
        // How the type filter and the field query are joined is left to the common builder.
        return queryBuilder.conjunctionOf(typeFilter, queryStringForFields);
    }

    /**
     * Create the logical string query from the search expression
     * 
     * @param searchDefinition
     * @return query string
     */
    private String createQueryStringForFields(QueryLanguageSearchDefinition searchDefinition) {
        LogicalExpression expression = searchDefinition.getExpression();
        // The root expression starts at depth 0.
        return createQueryForLogicalExpression(expression, 0);
    }

    @VisibleForTesting
    String createQueryForLogicalExpression(SearchExpression searchExpression,
            int recursionDepth) {
        // The root is depth 0 and every child, leaf or logical, sits one level deeper. Expressions
        // at depths 0 to 19 are allowed, and one at depth 20 raises IllegalArgumentException.
        Preconditions.checkArgument(recursionDepth >= 0,
                "Cannot start recursion with a negative number: %s", recursionDepth);
        Preconditions.checkArgument(recursionDepth < 20,
                "Exceeded nesting limits of querying.  Please simplify your query.");
        // Attribute conditions end the recursion and logical expressions recurse into their
        // children. Any other SearchExpression subtype fails below.
        if (searchExpression instanceof AttributeCondition) {
            return createFilter((AttributeCondition) searchExpression);
        } else if (searchExpression instanceof LogicalExpression) {
            return createLogicalExpression(searchExpression, recursionDepth);
        }
        throw new ConnectorException(
                MessageFormat.format("Unsupported search expression type: {0}",
                        searchExpression
                                .getClass().getName()));
    }

    private String createFilter(AttributeCondition attributeCondition) {
        // The factory chooses the creator for this condition, and that creator renders the
        // single-field filter text.
        return queryCreatorFactory.getQueryCreator(attributeCondition)
                .createQuery(attributeCondition);
    }

    private String createLogicalExpression(SearchExpression searchExpression, int recursionDepth) {
        LogicalExpression logicalExpression = (LogicalExpression) searchExpression;
        // Null children are skipped rather than failing, and each remaining child is converted one
        // level deeper.
        List<String> queryFiltersForFields = logicalExpression.getExpressions().stream()
                .filter(Objects::nonNull)
                .map(anExpression -> createQueryForLogicalExpression(anExpression, recursionDepth + 1))
                .collect(Collectors.toList());
        // An expression with no children, or with only null ones, would otherwise yield "()", so
        // it is rejected.
        if (queryFiltersForFields.isEmpty()) {
            throw new ConnectorException("Unable to create empty query list.");
        }
        return createQueryString(logicalExpression, queryFiltersForFields);
    }

    private String createQueryString(LogicalExpression expression,
            List<String> queryFilters) {
        String operatorForExpression = getOperatorForExpression(expression);
        // Children are joined with the spaced operator and wrapped in parentheses. For example, an
        // AND of a and b gives "(a and b)" and a single child c gives "(c)", which keeps nested
        // groups intact.
        StringJoiner stringJoiner = new StringJoiner(operatorForExpression, "(", ")");
        queryFilters.stream().forEach(stringJoiner::add);
        return stringJoiner.toString();
    }

    private String getOperatorForExpression(LogicalExpression expression) {
        // Only AND and OR expressions are recognized. Any other LogicalExpression subtype raises
        // IllegalArgumentException.
        if (expression instanceof LogicalExpression.AndExpression) {
            return " and ";
        } else if (expression instanceof LogicalExpression.OrExpression) {
            return " or ";
        }
        throw new IllegalArgumentException(
                "Unknown expression type: " + expression.getClass().getSimpleName());
    }
}
