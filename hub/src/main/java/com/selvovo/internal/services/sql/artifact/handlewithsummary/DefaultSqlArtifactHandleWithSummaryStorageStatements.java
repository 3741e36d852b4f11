/*
 * Builds the SQL text that inserts, selects, updates and deletes rows of the artifact summary
 * table, joining ARTIFACT_REFERENCE to map artifact handle keys to reference ids. The no-argument
 * constructor is the injection entry point, while dialect subclasses pass a data source matcher
 * and override deleteTableParameter so DELETE names the table alias. Every value is a JDBC
 * placeholder, which the storage service binds in the column order written here.
 */
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;

import javax.inject.Inject;

public class DefaultSqlArtifactHandleWithSummaryStorageStatements extends DefaultSqlStatements implements
        SqlArtifactHandleWithSummaryStorageStatements {

    private static final String TABLE_NAME = SqlArtifactHandleWithSummaryStorageStatements.TABLE_NAME;

    @Inject
    public DefaultSqlArtifactHandleWithSummaryStorageStatements() {

    }

    public DefaultSqlArtifactHandleWithSummaryStorageStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String insert() {
        // The placeholders are reference id, formatted id, summary, location and repository id,
        // and createStatement binds indexes 1 to 5 in that order.
        return "INSERT INTO " + TABLE_NAME
                + " (ARTIFACT_REFERENCE_ID, FORMATTED_ID, SUMMARY, LOCATION, REPOSITORY_ID)" + " VALUES (?,?,?,?,?)";
    }

    @Override
    public String select() {
        // The handle string comes from ARTIFACT_REFERENCE, not this table, and the single
        // placeholder is the serialized cache key placed in the join condition.
        return "SELECT B.ARTIFACT_HANDLE, A.FORMATTED_ID, A.SUMMARY, A.LOCATION FROM "
                + TABLE_NAME
                + " A INNER JOIN ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID AND B.ARTIFACT_HANDLE_KEY = ?";
    }

    @Override
    public String delete(List<?> keys) {
        // The text is DELETE, the alias part, FROM the aliased table, then a subquery over
        // ARTIFACT_REFERENCE keys; toParameterString builds the IN list from keys, and the service
        // binds one value per key.
        return new StringBuilder("DELETE ").append(deleteTableParameter("A")).append(" FROM ").append(TABLE_NAME)
                .append(" A ")
                .append("WHERE A.ARTIFACT_REFERENCE_ID IN (")
                .append("SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.ARTIFACT_HANDLE_KEY IN ")
                .append(SqlMultiParameterStringProvider.toParameterString(keys))
                .append(")").toString();
    }

    @Override
    public String update() {
        // The reference id placeholder comes last, after the three updated columns.
        return "UPDATE " + TABLE_NAME + " SET FORMATTED_ID = ?, SUMMARY = ?, LOCATION = ? WHERE ARTIFACT_REFERENCE_ID = ?";
    }

    protected String deleteTableParameter(String tableParameter) {
        // Empty here, giving DELETE followed directly by FROM, so the alias appears only after the
        // table name.
        return "";
    }

    @Override
    public String deleteByRepository() {
        // Removes rows by the repository id written at insert time, without consulting
        // ARTIFACT_REFERENCE.
        return "DELETE FROM " + TABLE_NAME + " WHERE REPOSITORY_ID = ?";
    }

}
