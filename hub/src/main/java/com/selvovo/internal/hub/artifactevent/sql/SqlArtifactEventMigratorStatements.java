/*
 * Supplies the SQL a migration runs against ARTIFACT_EVENT for a fixed list of integration ids,
 * which is copied at construction. The select and the count both filter with an IN list built from
 * those ids. The select's column order and the update's parameter order must match the positions
 * SqlArtifactEventMigrator reads and binds.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;
import java.util.Optional;

class SqlArtifactEventMigratorStatements implements SqlStorageServiceMigratorStatements {

    protected static final String TABLE_NAME = "ARTIFACT_EVENT";

    private final List<String> integrationIds;

    SqlArtifactEventMigratorStatements(List<String> integrationIds) {
        // The copy keeps later changes to the caller's list out of the statements; Guava's copyOf
        // rejects null ids with NullPointerException.
        this.integrationIds = ImmutableList.copyOf(integrationIds);
    }

    @Override
    public String select() {
        return "SELECT SMALL_ARTIFACT_EVENT, LARGE_ARTIFACT_EVENT, ARTIFACT_CHANGES, SMALL_ERROR, LARGE_ERROR, INTEGRATION_ID FROM "
                + TABLE_NAME + " WHERE INTEGRATION_ID IN " + SqlMultiParameterStringProvider.toParameterString(integrationIds);
    }

    @Override
    public List<String> selectParameters() {
        return integrationIds;
    }

    @Override
    public String count() {
        // Unlike the select, the count leaves out OBSERVE events whose PROCESSING_COUNT is 0.
        return "SELECT COUNT(*) FROM " + TABLE_NAME
                + " WHERE (EVENT_TYPE != ? OR PROCESSING_COUNT != 0) AND INTEGRATION_ID IN "
                + SqlMultiParameterStringProvider.toParameterString(integrationIds);
    }

    @Override
    public List<String> countParameters() {
        // The OBSERVE type name binds the first placeholder, and the ids then fill the IN
        // placeholders in list order.
        return ImmutableList.<String> builder().add(ArtifactEvent.Type.OBSERVE.name()).addAll(integrationIds).build();
    }

    @Override
    public String update() {
        return "UPDATE " + TABLE_NAME + " SET SMALL_ARTIFACT_EVENT = ?, " + "LARGE_ARTIFACT_EVENT = ?, "
                + "ARTIFACT_CHANGES = ?, " + "SMALL_ERROR = ?, " + "LARGE_ERROR = ?, "
                + "INTEGRATION_ID = ? " + "WHERE ID = ?";
    }

    @Override
    public Optional<String> delete() {
        // The delete is always offered and targets one row by ID.
        return Optional.of("DELETE FROM " + TABLE_NAME + " WHERE ID = ?");
    }

}
