/*
 * Truncates strings by char count up to a 4000 limit and reports length as char count. The matcher
 * decides which data sources this service claims: the public no-argument constructor matches every
 * data source, while subclasses pass narrower matchers and override truncateString and getLength.
 */
package com.selvovo.internal.hub.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;

import javax.inject.Inject;
import javax.sql.DataSource;

/**
 * A {@link SqlStringLengthService} that always truncates to the storage capacity of the {@link DataSource}.
 */
public class DefaultSqlStringLengthService implements SqlStringLengthService {

    private final DataSourceMatcher matcher;

    @Inject
    public DefaultSqlStringLengthService() {
        this(dataSource -> true);
    }

    protected DefaultSqlStringLengthService(DataSourceMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String truncate(String value) {
        return truncate(value, 4000);
    }

    @Override
    public String truncate(String value, int maxLength) {
        // maxLength must lie in 0..4000; for example truncate(s, 5000) or truncate(s, -1) throws
        // IllegalArgumentException before the string is touched.
        Preconditions.checkArgument(maxLength <= 4000, "Must provide a maxLength less than or equal to the"
                + " maximum VARCHAR size of %s",
                4000);
        Preconditions.checkArgument(maxLength >= 0, "Must provide a non-negative maxLength");

        return truncateString(value, maxLength);
    }

    protected String truncateString(String value, int maxLength) {
        // Counts chars: "abcdef" with maxLength 4 gives "abcd", and strings already short enough
        // are returned as is.
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    @Override
    public int getLength(String value) {
        return value.length();
    }

    @Override
    public boolean matches(DataSource dataSource) {
        return matcher.matches(dataSource);
    }
}
