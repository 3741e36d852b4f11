package com.selvovo.hub.sql.statement;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;

/**
 * A {@link DataSourceMatcher} that provides specialized prepared {@link java.sql.Statement}s.
 */
public interface SqlStatements extends DataSourceMatcher {
}
