/*
 * SQL Server variant of the association statements, selected for SQL Server data sources; it
 * changes only the delete table parameter, which is the table alias as is.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerArtifactAssociationStorageStatements extends DefaultSqlArtifactAssociationStorageStatements {

    public SqlServerArtifactAssociationStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    protected String deleteTableParameter(String tableAlias) {
        return tableAlias;
    }

}
