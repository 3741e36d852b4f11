/*
 * Gives the SQL Server flavor of the association statements, with a SQL Server data source matcher
 * and the alias named in DELETE.
 */
package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerTestStepAssociationStorageStatements extends DefaultSqlTestStepAssociationStorageStatements {

    public SqlServerTestStepAssociationStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }
    
    @Override
    protected String deleteTableParameter(String tableAlias) {
        // SQL Server also names the aliased table after DELETE.
        return tableAlias;
    }
}
