/*
 * Decides whether a DataSource is backed by one of a fixed list of JDBC driver class names, with a
 * factory method for each of four databases. After the parent class unwraps delegating layers, a
 * Hikari pool matches by its configured driver class name or, failing that, by checking the
 * DataSource it wraps. Any other source matches when it unwraps to a Driver of a listed class.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Driver;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

/**
 * A {@link DataSourceMatcher} that indicates whether or not a given DataSource is for an external database.
 * 
 * Note that a dataSource matches if it is a DataSource that wraps the Driver of the named class, or if it is a
 * HikariDataSource that wraps a DataSource that matches.
 */
public class ExternalDataSourceMatcher extends DelegatingDataSourceMatcher {
    public static ExternalDataSourceMatcher sqlServer() {
        return new ExternalDataSourceMatcher("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    }

    public static ExternalDataSourceMatcher oracle() {
        return new ExternalDataSourceMatcher("oracle.jdbc.OracleDriver");
    }

    public static ExternalDataSourceMatcher mysql() {
        // Both MySQL driver class names are listed, so a pool configured with either one matches.
        return new ExternalDataSourceMatcher("com.mysql.cj.jdbc.Driver", "com.mysql.jdbc.Driver");
    }

    public static ExternalDataSourceMatcher postgres() {
        return new ExternalDataSourceMatcher("org.postgresql.Driver");
    }

    private final List<String> driverClassNames;

    ExternalDataSourceMatcher(String driverClassName, String... additionalDriverNames) {
        Preconditions.checkNotNull(driverClassName, "Must provide a driverClassName");
        Preconditions.checkArgument(!driverClassName.isEmpty(), "Must provide a non-empty driverClassName");
        // The first name must be non-null and non-empty. Extra names are appended in order, and
        // the list is immutable, so getDriverClassNames can return it directly.
        this.driverClassNames = ImmutableList.copyOf(Lists.asList(driverClassName, additionalDriverNames));
    }

    @Override
    protected boolean matchesExactly(final DataSource dataSource) {
        return SqlCheckedExecutor.call(() -> {
            if (dataSource.isWrapperFor(HikariDataSource.class)) {
                HikariDataSource hikariDataSource = dataSource.unwrap(HikariDataSource.class);
                // Names are compared by exact, case-sensitive equality, and a null driver class
                // name matches nothing. The fallback calls matchesExactly rather than matches, so
                // delegating layers inside the pool are not unwrapped.
                return driverClassNames.contains(hikariDataSource.getDriverClassName()) ||
                        Optional.ofNullable(hikariDataSource.getDataSource()).map(this::matchesExactly).orElse(false);
            } else if (dataSource.isWrapperFor(Driver.class)) {
                // The driver's runtime class is compared, so a subclass or proxy of a listed
                // driver does not match.
                String unwrappedDriverName = dataSource.unwrap(Driver.class).getClass().getName();
                return driverClassNames.contains(unwrappedDriverName);
            }
            return false;
        });
    }

    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

}
