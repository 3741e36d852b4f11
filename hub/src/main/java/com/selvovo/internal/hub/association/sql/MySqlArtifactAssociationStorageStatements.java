/*
 * Selects the MySQL matcher and makes deleteTableParameter return the given table alias, where the
 * default returns an empty string.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class MySqlArtifactAssociationStorageStatements extends DefaultSqlArtifactAssociationStorageStatements {
    @Inject
    public MySqlArtifactAssociationStorageStatements() {
        super(DataSourceMatchers.mysql());
    }

    @Override
    protected String deleteTableParameter(String tableAlias) {
        return tableAlias;
    }
}
