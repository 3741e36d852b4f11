/*
 * SQL Server dialect of the statements, selected through the sqlServer data source matcher; it
 * puts the alias between DELETE and FROM, giving DELETE A FROM.
 */
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerSqlArtifactHandleWithSummaryStorageStatements extends
        DefaultSqlArtifactHandleWithSummaryStorageStatements {

    public SqlServerSqlArtifactHandleWithSummaryStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    protected String deleteTableParameter(String tableParameter) {
        return tableParameter;
    }

}
