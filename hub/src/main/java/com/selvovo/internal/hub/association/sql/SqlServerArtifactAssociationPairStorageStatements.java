/*
 * Supplies SQL Server paging queries for association pairs and is matched to SQL Server data
 * sources; it fills loaded templates with a filter-derived where clause and row bounds.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class SqlServerArtifactAssociationPairStorageStatements extends
        DefaultSqlArtifactAssociationPairStorageStatements {

    @Inject
    public SqlServerArtifactAssociationPairStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    private static final String SELECT_SQLSERVER = readSql("select-pairs-sqlserver");
    private static final String SELECT_EXPORT_SQLSERVER = readSql("select-pairs-export-sqlserver");

    @Override
    public String select(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        // The template gets an end bound, not a count: offset 40 with page size 20 passes 40 and
        // 60.
        return String.format(SELECT_SQLSERVER, whereClauseWithFilters(filter), offset, offset + pageSize);
    }

    @Override
    public String selectForExport(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        return String.format(SELECT_EXPORT_SQLSERVER, whereClauseWithFilters(filter), offset, offset + pageSize);
    }

}
