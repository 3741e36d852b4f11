/*
 * Produces the generic SQL text for the search result table, filling in the table name on each
 * call. Dialect subclasses pass a data source matcher to the second constructor and override only
 * selectLastDetected; the package-visible constants let them reuse the same column list and scope
 * filter.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

class DefaultArtifactSearchResultSqlStatements extends DefaultSqlStatements
        implements ArtifactSearchResultSqlStatements {

    static final String SEARCH_RESULT_FIELDS = "ARTIFACT_HANDLE, FORMATTED_ID, REVISION";

    static final String SEARCH_SCOPE_EQUALS = "SEARCH_SCOPE_HASH = ?";

    private static final String FORMATTED_ID_EQUALS = "FORMATTED_ID = ?";

    /**
     * Expands to " WHERE SEARCH_SCOPE_HASH = ? AND FORMATTED_ID = ?"; the leading space lets it
     * follow a column or table name directly, and callers must bind the scope hash before the id.
     */
    private static final String SCOPED_TO_ARTIFACT = String.format(" WHERE %s AND %s", SEARCH_SCOPE_EQUALS,
            FORMATTED_ID_EQUALS);

    @Inject
    DefaultArtifactSearchResultSqlStatements() {
    }

    DefaultArtifactSearchResultSqlStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String insert() {
        return String.format(
                "INSERT INTO %s (ARTIFACT_HANDLE, REVISION, DETECTED, SEARCH_SCOPE_HASH, FORMATTED_ID) VALUES (?, ?, ?, ?, ?)",
                TABLE_NAME);
    }

    @Override
    public String update() {
        return String.format("UPDATE %s SET ARTIFACT_HANDLE = ?, REVISION = ?, DETECTED = ?%s", TABLE_NAME,
                SCOPED_TO_ARTIFACT);
    }

    @Override
    public String selectLastDetected() {
        // Sorting newest first and keeping one row returns the latest detected entry; not every
        // database accepts LIMIT, which is why the subclasses override this.
        return String.format(
                "SELECT " + SEARCH_RESULT_FIELDS + " FROM %s WHERE " + SEARCH_SCOPE_EQUALS + " ORDER BY DETECTED DESC LIMIT 1",
                TABLE_NAME);
    }

    @Override
    public String selectByFormattedId() {
        return String.format("SELECT " + SEARCH_RESULT_FIELDS + " FROM %s%s", TABLE_NAME, SCOPED_TO_ARTIFACT);
    }

    @Override
    public String deleteAll() {
        return "DELETE FROM " + TABLE_NAME + " WHERE " + SEARCH_SCOPE_EQUALS;
    }
}
