/*
 * Generates the SQL for the ARTIFACT_TRACKING table, which holds a tracked time and an optional
 * collection id per artifact reference. Rows are located through ARTIFACT_REFERENCE by integration
 * id and handle key, using IN subselects in this default form. MySQL, Oracle and Derby subclasses
 * override update and delete. deleteTableParameter is the hook that lets the delete place a table
 * alias between DELETE and FROM.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultSqlArtifactTrackingStatements extends DefaultSqlStatements implements
        SqlArtifactTrackingStatements {

    static final String TABLE_NAME = "ARTIFACT_TRACKING";

    /**
     * Used for injection; the base class is built through its no-argument constructor.
     */
    @Inject
    DefaultSqlArtifactTrackingStatements() {
    }

    DefaultSqlArtifactTrackingStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    /**
     * Parameters bind in order: tracked time, collection id, integration id, handle key.
     */
    @Override
    public String update() {
        // driver/dbms specific update SQL declared in subclasses
        return "UPDATE "
                + TABLE_NAME
                + " A SET TRACKED_TIME = ?, COLLECTION_ID = ? WHERE A.ARTIFACT_REFERENCE_ID IN (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
    }

    @Override
    public String insert() {
        return "INSERT INTO " + TABLE_NAME + " (ARTIFACT_REFERENCE_ID, TRACKED_TIME, COLLECTION_ID) VALUES (?, ?, ?)";
    }

    @Override
    public String delete() {
        // With the default empty alias this reads "DELETE  FROM ARTIFACT_TRACKING A ..."; the
        // MySQL subclass returns "A", giving "DELETE A FROM ARTIFACT_TRACKING A ...".
        return "DELETE " + deleteTableParameter("A") + " FROM " + TABLE_NAME
                + " A WHERE A.ARTIFACT_REFERENCE_ID IN (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
    }

    @Override
    public String selectOutdated(List<String> collectionIds) {
        // Rows with a NULL collection id match whatever collection ids are given, and results come
        // oldest tracked time first. Parameters are the integration id, the cutoff time, then the
        // collection ids.
        return "SELECT B.ARTIFACT_HANDLE FROM ARTIFACT_TRACKING A INNER JOIN ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID WHERE B.INTEGRATION_ID = ? AND A.TRACKED_TIME < ? AND (A.COLLECTION_ID IS NULL OR A.COLLECTION_ID IN "
                + SqlMultiParameterStringProvider.toParameterString(collectionIds) + ") ORDER BY A.TRACKED_TIME";
    }

    @Override
    public String isTracked() {
        // Counts the tracking rows for the integration id and handle key, so a result of zero
        // means no row is tracked.
        return "SELECT COUNT(*) FROM "
                + TABLE_NAME
                + " A WHERE A.ARTIFACT_REFERENCE_ID IN (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
    }

    @Override
    public boolean isMySql() {
        return false;
    }

    protected String deleteTableParameter(String tableAlias) {
        return "";
    }

}
