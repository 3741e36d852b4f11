/*
 * SQL Server flavor of the default statements, selected by the SQL Server data source matcher,
 * which passes the bare table alias as the delete table parameter.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerArtifactRevisionStorageStatements extends DefaultSqlArtifactRevisionStorageStatements {

    public SqlServerArtifactRevisionStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    protected String deleteTableParameter(String tableAlias) {
        return tableAlias;
    }

}
