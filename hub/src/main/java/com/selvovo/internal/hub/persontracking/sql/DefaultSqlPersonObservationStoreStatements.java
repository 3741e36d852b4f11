/*
 * Builds the SQL for the PERSON_OBSERVATION table. It covers inserting observations, locating an
 * existing observation by its key so it can be updated, range listing, counting, purging old rows,
 * and aggregate queries over tracked users, integrations, repositories and field labels. An
 * observation's key is person handle, integration scenario name, an optional collection project
 * label and observation date. retrieve and listWithinDateRange return an empty Optional here,
 * while their ExcludingRepositoryFields variants return statements. count is assembled from three
 * protected hooks so subclasses can alter its base, condition or suffix independently.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class DefaultSqlPersonObservationStoreStatements extends DefaultSqlStatements
        implements SqlPersonObservationStoreStatements {

    //@formatter:off
    private static final List<String> COLUMNS = ImmutableList.of(
            "ID", // 0
            "PERSON_HANDLE_ID", // 1
            "CONNECTOR_LABEL", // 2
            "REPOSITORY_LABEL", // 3
            "INTEGRATION_SCENARIO_NAME", // 4
            "COLLECTION_PROJECT_LABEL", // 5
            "MODEL_FIELDS", // 6
            "OBSERVATION_DATE", // 7
            "COUNT", // 8
            "INTEGRATION_ID", // 9
            "REPOSITORY_ID" // 10
            );
    //@formatter:on

    private static final String FROM = " FROM ";

    private static String columns() {
        // Used only while the static and instance statement strings are initialized.
        return Joiner.on(", ").join(COLUMNS);
    }

    private static String columnPlaceholders() {
        // Emits one "?" per column, giving eleven placeholders for eleven columns.
        return COLUMNS.stream().map(s -> "?").collect(Collectors.joining(", "));
    }

    private static final String INSERT = "INSERT INTO PERSON_OBSERVATION (" + columns() + ") VALUES ("
            + columnPlaceholders() + ")";

    /**
     * Plain equality never matches NULL, so the project label is bound twice, as parameters 3 and
     * 4. When it is null, the IS NULL branch matches rows without a label. There are five
     * parameters in total.
     */
    private final String ID_FOR_UPDATE = "SELECT ID FROM PERSON_OBSERVATION" + " WHERE PERSON_HANDLE_ID = ? AND "
            + "INTEGRATION_SCENARIO_NAME = ? AND (COLLECTION_PROJECT_LABEL = ? OR "
            + "(COLLECTION_PROJECT_LABEL IS NULL AND ? IS NULL)) AND OBSERVATION_DATE = ?";

    /**
     * Takes the six SET values, then the ID found by findIdForUpdate as the seventh parameter.
     */
    private final String UPDATE = "UPDATE PERSON_OBSERVATION SET CONNECTOR_LABEL = ?, " + "REPOSITORY_LABEL = ?, "
            + "MODEL_FIELDS = ?, " + "COUNT = ?, " + "INTEGRATION_ID = ?, " + "REPOSITORY_ID = ? " + "WHERE ID = ?";

    /**
     * Uses the same five-parameter key condition as ID_FOR_UPDATE, including the doubled project
     * label.
     */
    private final String RETRIEVE = "SELECT " + columns()
            + " FROM PERSON_OBSERVATION WHERE PERSON_HANDLE_ID = ? AND "
            + "INTEGRATION_SCENARIO_NAME = ? AND (COLLECTION_PROJECT_LABEL = ? OR "
            + "(COLLECTION_PROJECT_LABEL IS NULL AND ? IS NULL)) AND OBSERVATION_DATE = ?";

    private static final String DELETE_FROM = "DELETE FROM PERSON_OBSERVATION";

    protected static final String WHERE_KEY_COLUMNS = " WHERE PERSON_HANDLE_ID = ? AND INTEGRATION_SCENARIO_NAME = ? AND "
            + "(COLLECTION_PROJECT_LABEL = ? OR (COLLECTION_PROJECT_LABEL IS NULL AND ? IS NULL)) AND OBSERVATION_DATE = ?";

    /**
     * The range is half-open: the start is inclusive and the end exclusive. A start of day 1 and
     * an end of day 2 lists only day 1 observations.
     */
    protected static final String WHERE_DATE_IN_RANGE = " WHERE OBSERVATION_DATE >= ? AND OBSERVATION_DATE < ?";

    private static final String WHERE_ID = " WHERE ID = ?";
    /**
     * A strict comparison, so rows dated exactly at the bound are not counted.
     */
    private static final String WHERE_DATE_AFTER = " WHERE OBSERVATION_DATE > ?";
    private static final String WHERE_DATE_BEFORE = " WHERE OBSERVATION_DATE < ?";
    private static final String DELETE_BEFORE = DELETE_FROM + WHERE_DATE_BEFORE;

    private static final String SELECT_COUNT = "SELECT COUNT(*)" + FROM + "PERSON_OBSERVATION";
    private static final String SELECT_ALL = "SELECT " + columns() + FROM + "PERSON_OBSERVATION";

    /**
     * Yields one row per integration and repository pair, holding the number of distinct person
     * handles seen for it.
     */
    private static final String RETRIEVE_USER_COUNT_METRIC = "SELECT COUNT(DISTINCT PERSON_HANDLE_ID), INTEGRATION_ID,"
            + " REPOSITORY_ID FROM PERSON_OBSERVATION GROUP BY INTEGRATION_ID, REPOSITORY_ID";

    /**
     * The same grouping restricted to observations on or after the single bound date.
     */
    private static final String RETRIEVE_USER_COUNT_METRIC_START_DATE = "SELECT COUNT(DISTINCT PERSON_HANDLE_ID), "
            + "INTEGRATION_ID, REPOSITORY_ID FROM PERSON_OBSERVATION WHERE OBSERVATION_DATE >= ? GROUP BY"
            + " INTEGRATION_ID, REPOSITORY_ID";

    @Inject
    public DefaultSqlPersonObservationStoreStatements() {
    }

    protected DefaultSqlPersonObservationStoreStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Override
    public String insert() {
        return INSERT;
    }

    @Override
    public String findIdForUpdate() {
        return ID_FOR_UPDATE;
    }

    @Override
    public String update() {
        return UPDATE;
    }

    @Override
    public Optional<String> retrieve() {
        return Optional.empty();
    }

    @Override
    public Optional<String> retrieveExcludingRepositoryFields() {
        return Optional.of(RETRIEVE);
    }

    @Override
    public Optional<String> listWithinDateRange() {
        return Optional.empty();
    }

    @Override
    public Optional<String> listWithinDateRangeExcludingRepositoryFields() {
        String stmt = SELECT_ALL + WHERE_DATE_IN_RANGE + " ORDER BY OBSERVATION_DATE ASC";
        return Optional.of(stmt);
    }

    @Override
    public String count() {
        // By default this composes "SELECT COUNT(*) FROM PERSON_OBSERVATION WHERE OBSERVATION_DATE
        // > ?" with nothing appended.
        return countBase() + countWhere() + uncomittedRead();
    }

    @Override
    public String removeBefore() {
        return DELETE_BEFORE;
    }

    protected String countBase() {
        return SELECT_COUNT;
    }

    /**
     * Returns an empty suffix here, so count gets no trailing clause unless a subclass supplies
     * one.
     */
    protected String uncomittedRead() {
        return "";
    }

    protected String countWhere() {
        return WHERE_DATE_AFTER;
    }

    @Override
    public String retrieveUserCountMetric() {
        return RETRIEVE_USER_COUNT_METRIC;
    }

    @Override
    public String retrieveUserCountMetricStartDate() {
        return RETRIEVE_USER_COUNT_METRIC_START_DATE;
    }

    @Override
    public String retrieveTrackedIntegrations() {
        // MIN picks a single scenario name for each integration ID, so each integration appears
        // once even if its observations carry different names.
        return "SELECT INTEGRATION_ID, MIN(INTEGRATION_SCENARIO_NAME) FROM PERSON_OBSERVATION"
                + " WHERE INTEGRATION_ID IS NOT NULL GROUP BY INTEGRATION_ID";
    }

    @Override
    public String retrieveTrackedFieldLabels() {
        // Field labels live in PERSON_OBSERVATION_REPO_FIELDS, so the join links them to
        // observations of the bound repository. DISTINCT collapses repeats.
        return "SELECT DISTINCT B.REPOSITORY_FIELD FROM PERSON_OBSERVATION A INNER JOIN PERSON_OBSERVATION_REPO_FIELDS"
                + " B ON A.ID = B.PERSON_OBSERVATION_ID WHERE A.REPOSITORY_ID = ?";
    }

    @Override
    public String retrieveTrackedRepositories() {
        // MIN picks a single label for each repository ID.
        return "SELECT REPOSITORY_ID, MIN(REPOSITORY_LABEL) FROM PERSON_OBSERVATION "
                + "WHERE REPOSITORY_ID IS NOT NULL GROUP BY REPOSITORY_ID";
    }

    @Override
    public String retrieveRepositoryAndIntegrationIds() {
        return "SELECT DISTINCT REPOSITORY_ID, INTEGRATION_ID FROM PERSON_OBSERVATION";
    }
}
