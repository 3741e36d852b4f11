/*
 * Builds SQL strings for the association table, which links a reference id to an associated
 * reference id and a pair id. The selects join ARTIFACT_REFERENCE twice, B for the queried side
 * and C for the associated side, and return the associated reference's columns.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

public class DefaultSqlArtifactAssociationStorageStatements extends DefaultSqlStatements
        implements SqlArtifactAssociationStorageStatements {
    /* default */ static final String TABLE_NAME = "ARTIFACT_ASSOCIATION";

    @Inject
    public DefaultSqlArtifactAssociationStorageStatements() {
    }

    public DefaultSqlArtifactAssociationStorageStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String insert() {
        // Binds the reference id, the associated reference id and the pair id, in that order.
        return "INSERT INTO " + TABLE_NAME + " (ARTIFACT_REFERENCE_ID, ASSOC_ARTIFACT_REFERENCE_ID"
                + ", PAIR_ID) VALUES (?, ?, ?)";
    }

    private String selectBase() {
        return "SELECT C.ID, C.ARTIFACT_HANDLE, C.ARTIFACT_NOT_FOUND FROM " + TABLE_NAME + " A"
                + " INNER JOIN ARTIFACT_REFERENCE"
                + " B ON A.ARTIFACT_REFERENCE_ID = B.ID"
                + " INNER JOIN ARTIFACT_REFERENCE"
                + " C ON A.ASSOC_ARTIFACT_REFERENCE_ID = C.ID ";
    }

    @Override
    public String select() {
        // Limits matches to one integration and one handle key on the queried side.
        return selectBase() + "WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?";
    }

    @Override
    public String selectAllForHandle() {
        // Has no integration filter, so associations of the handle key in every integration are
        // returned.
        return selectBase() + " WHERE B.ARTIFACT_HANDLE_KEY = ?";
    }

    @Override
    public String selectAssociatedPairIds() {
        // Uses the same joins as selectBase but returns only pair ids; bind the integration id,
        // then the handle key.
        return "SELECT A.PAIR_ID FROM " + TABLE_NAME + " A"
                + " INNER JOIN ARTIFACT_REFERENCE"
                + " B ON A.ARTIFACT_REFERENCE_ID = B.ID"
                + " INNER JOIN ARTIFACT_REFERENCE"
                + " C ON A.ASSOC_ARTIFACT_REFERENCE_ID = C.ID "
                + " WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?";
    }

    @Override
    public String delete() {
        // Matches a row in either direction; binding a, b, b, a removes both a→b and b→a.
        return "DELETE FROM " + TABLE_NAME + " WHERE (ARTIFACT_REFERENCE_ID"
                + " = ? AND ASSOC_ARTIFACT_REFERENCE_ID = ?) OR ("
                + "ARTIFACT_REFERENCE_ID = ? AND ASSOC_ARTIFACT_REFERENCE_ID = ?)";
    }

    /**
     * Returns an empty string here; the MySQL subclass returns the alias instead.
     */
    protected String deleteTableParameter(String tableAlias) {
        return "";
    }
}
