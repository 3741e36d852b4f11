package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlTestStepAssociationStorageStatements extends DefaultSqlTestStepAssociationStorageStatements {

    public MySqlTestStepAssociationStorageStatements() {
        super(DataSourceMatchers.mysql());
    }

    /**
     * Returning the alias yields "DELETE A FROM TEST_STEP_ASSOCIATION A".
     */
    @Override
    protected String deleteTableParameter(String tableAlias) {
        // MySQL wants the table you're deleting as a parameter to delete.
        return tableAlias;
    }
}
