/*
 * Postgres variant of the user-count statements that keeps the defaults but reports that its
 * common table expressions need no column-name list.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class PostgresSqlUserCountStatements extends DefaultSqlUserCountStatements {
    public PostgresSqlUserCountStatements() {
        super(DataSourceMatchers.postgres());
    }

    @Override
    protected boolean cteRequiresColumnNames() {
        return false;
    }

}
