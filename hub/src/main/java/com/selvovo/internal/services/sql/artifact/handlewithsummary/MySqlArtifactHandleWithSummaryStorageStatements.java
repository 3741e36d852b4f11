/*
 * MySQL dialect of the statements, selected through the mysql data source matcher; it puts the
 * alias between DELETE and FROM, giving DELETE A FROM.
 */
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlArtifactHandleWithSummaryStorageStatements extends
        DefaultSqlArtifactHandleWithSummaryStorageStatements {

    public MySqlArtifactHandleWithSummaryStorageStatements() {
        super(DataSourceMatchers.mysql());
    }

    @Override
    protected String deleteTableParameter(String tableParameter) {
        return tableParameter;
    }

}
