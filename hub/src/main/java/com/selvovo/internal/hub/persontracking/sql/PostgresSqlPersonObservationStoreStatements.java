/*
 * Postgres SQL for reading person observations, which joins each observation to its
 * repository-field rows and folds those rows into one comma-separated column.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class PostgresSqlPersonObservationStoreStatements extends DefaultSqlPersonObservationStoreStatements {

    /**
     * The LEFT JOIN keeps observations that have no field rows. For those rows STRING_AGG yields
     * NULL, which splitFields in the record converter turns into an empty set.
     */
    private static final String SELECT_FROM_JOIN_TABLE = "SELECT OBS.ID, PERSON_HANDLE_ID, CONNECTOR_LABEL, REPOSITORY_LABEL, "
            + "INTEGRATION_SCENARIO_NAME, COLLECTION_PROJECT_LABEL, MODEL_FIELDS, OBSERVATION_DATE, COUNT, INTEGRATION_ID, REPOSITORY_ID, "
            + "STRING_AGG(REPOSITORY_FIELD, ',') AS REPOSITORY_FIELDS FROM PERSON_OBSERVATION OBS LEFT JOIN "
            + "PERSON_OBSERVATION_REPO_FIELDS FIELDS ON OBS.ID = FIELDS.PERSON_OBSERVATION_ID";

    private static final String GROUP_BY = " GROUP BY OBS.ID";
    private static final String ORDER_BY = " ORDER BY OBSERVATION_DATE ASC";

    public PostgresSqlPersonObservationStoreStatements() {
        super(DataSourceMatchers.postgres());
    }

    @Override
    public Optional<String> retrieve() {
        // Parameters bind in this order: handle ID, scenario name, project label, the same label
        // again, then date. The repeated label lets a null label match rows whose label IS NULL,
        // because "= NULL" never matches.
        return Optional.of(SELECT_FROM_JOIN_TABLE + " WHERE PERSON_HANDLE_ID = ? AND INTEGRATION_SCENARIO_NAME "
                + "= ? AND (COLLECTION_PROJECT_LABEL = ? OR (COLLECTION_PROJECT_LABEL IS NULL AND ? IS " + "NULL)) AND "
                + "OBSERVATION_DATE = ?" + GROUP_BY);
    }

    @Override
    public Optional<String> listWithinDateRange() {
        // The range is half-open, including the start and excluding the end, and rows come back
        // oldest first.
        return Optional.of(
                SELECT_FROM_JOIN_TABLE + " WHERE OBSERVATION_DATE >= ? AND OBSERVATION_DATE " + "< ?" + GROUP_BY + ORDER_BY);
    }

}
