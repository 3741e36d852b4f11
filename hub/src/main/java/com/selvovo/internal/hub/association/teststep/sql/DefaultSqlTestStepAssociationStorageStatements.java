/*
 * Supplies the SQL text for storing, looking up and deleting test step associations. Rows link a
 * test step and its parent artifact reference to an associated step and that step's parent
 * reference. Database flavors subclass it and change only the table name placed after DELETE.
 */
package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

public class DefaultSqlTestStepAssociationStorageStatements extends DefaultSqlStatements
        implements SqlTestStepAssociationStorageStatements {

    @Inject
    public DefaultSqlTestStepAssociationStorageStatements() {
    }

    protected DefaultSqlTestStepAssociationStorageStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String insert() {
        return "INSERT INTO TEST_STEP_ASSOCIATION "
                + "(TEST_STEP_ID, PARENT_ARTIFACT_REF_ID, ASSOC_TEST_STEP_ID, ASSOC_PARENT_ARTIFACT_REF_ID) VALUES (?, ?, ?, ?)";
    }

    @Override
    public String selectAssociatedId() {
        // B finds the caller's own parent reference by handle key and integration id, and C
        // supplies the associated parent's serialized artifact handle. Placeholders are 1 step id,
        // 2 handle key and 3 integration id.
        return "SELECT A.ASSOC_TEST_STEP_ID, C.ARTIFACT_HANDLE "
                + "FROM TEST_STEP_ASSOCIATION A "
                + "INNER JOIN ARTIFACT_REFERENCE B ON A.PARENT_ARTIFACT_REF_ID = B.ID "
                + "INNER JOIN ARTIFACT_REFERENCE C ON A.ASSOC_PARENT_ARTIFACT_REF_ID = C.ID "
                + "WHERE A.TEST_STEP_ID = ? "
                + "AND B.ARTIFACT_HANDLE_KEY = ? "
                + "AND B.INTEGRATION_ID = ?";
    }

    @Override
    public String delete() {
        // Matches rows where the step is on either side, forward on placeholders 1-3 or reverse on
        // 4-6. One call therefore removes both rows that insert writes.
        return "DELETE " + deleteTableParameter("A") + " FROM TEST_STEP_ASSOCIATION A "
                + "WHERE EXISTS (SELECT * FROM ARTIFACT_REFERENCE B WHERE "
                + "(B.ID = A.PARENT_ARTIFACT_REF_ID AND "
                + "A.TEST_STEP_ID = ? AND "
                + "B.ARTIFACT_HANDLE_KEY = ? AND "
                + "B.INTEGRATION_ID = ?) OR"
                + "(B.ID = A.ASSOC_PARENT_ARTIFACT_REF_ID AND "
                + "A.ASSOC_TEST_STEP_ID = ? AND "
                + "B.ARTIFACT_HANDLE_KEY = ? AND "
                + "B.INTEGRATION_ID = ?))";
    }

    /**
     * Returns empty here, which gives "DELETE  FROM"; flavors that return the alias produce
     * "DELETE A FROM".
     */
    protected String deleteTableParameter(String tableAlias) {
        return "";
    }

}
