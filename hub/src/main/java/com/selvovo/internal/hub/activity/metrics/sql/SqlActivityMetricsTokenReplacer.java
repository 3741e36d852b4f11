/*
 * Fills ${...} placeholders in SQL templates by plain text replacement. Both methods throw
 * IllegalArgumentException if the token is absent, which catches a template and caller that do not
 * match.
 */
package com.selvovo.internal.hub.activity.metrics.sql;

import static com.google.common.base.Preconditions.checkArgument;

import java.util.Optional;

public class SqlActivityMetricsTokenReplacer {

    /**
     * A present id turns ${WHERE_COL} into "AND COL = ?", so the id itself is bound later as a
     * parameter. An absent id removes the token. Every occurrence of the token is replaced.
     */
    public String replaceWhereClause(String statement, String columnName, Optional<String> entityId) {
        String token = "${WHERE_" + columnName + "}";
        checkStatmentContainsToken(statement, token);

        if (entityId.isPresent()) {
            String replacement = "AND " + columnName + " = ?";
            return statement.replace(token, replacement);
        } else {
            return statement.replace(token, "");
        }
    }

    /**
     * Inserts the value verbatim into every occurrence of ${tokenName}.
     */
    public String replaceAll(String statement, String tokenName, String value) {
        String token = "${" + tokenName + "}";
        checkStatmentContainsToken(statement, token);

        return statement.replace(token, value);
    }

    private void checkStatmentContainsToken(String statement, String token) {
        checkArgument(statement.contains(token), "Statement does not contain token: %s", token);
    }
}
