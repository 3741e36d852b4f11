/*
 * Supplies fixed SQL text for error-filter rows, each of which ties an error message and search
 * text to a main artifact reference and an optional associated one, each with its own hash. Every
 * accessor returns a constant, so the strings do not vary with the data source. The selects join
 * ARTIFACT_REFERENCE once as B for the main reference and once as C for the associated one. The
 * last three statements cover each shape a row can have when a reference is removed: associated
 * only, main only, or main with an associated one still present.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultSqlArtifactEventErrorFilterStorageStatements extends DefaultSqlStatements implements
        SqlArtifactEventErrorFilterStorageStatements {

    /**
     * The seven placeholders bind in the listed column order, so callers must pass ID first and
     * SEARCH_TEXT last.
     */
    private static final String INSERT = "INSERT INTO ARTIFACT_EVENT_ERROR_FILTER "
            + "(ID, ARTIFACT_REFERENCE_ID, ASSOC_ARTIFACT_REFERENCE_ID, ERROR_MESSAGE, FILTER_HASH, FILTER_HASH_ASSOC, SEARCH_TEXT) VALUES (?,?,?,?,?,?,?)";

    /**
     * The main reference uses an inner join and the associated one a left join, so a row without
     * an associated reference is still returned, with a null C.ARTIFACT_HANDLE. Result readers
     * depend on this six-column order.
     */
    private static final String SELECT = "SELECT A.ID, B.INTEGRATION_ID, B.ARTIFACT_HANDLE, "
            + "C.ARTIFACT_HANDLE, A.ERROR_MESSAGE, A.SEARCH_TEXT FROM ARTIFACT_EVENT_ERROR_FILTER A "
            + "INNER JOIN ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID "
            + "LEFT JOIN ARTIFACT_REFERENCE C ON A.ASSOC_ARTIFACT_REFERENCE_ID = C.ID";

    private static final String SELECT_WHERE_ID = SELECT + " WHERE A.ID = ?";

    /**
     * Four parameters: the same condition appears twice, once for each pair of hashes. A row
     * matches a pair when its main hash equals the pair's first value and its associated hash
     * either equals the second value or is null, so a row with no associated hash matches on its
     * main hash alone.
     */
    private static final String SELECT_BY_HASHES = SELECT + " WHERE (A.FILTER_HASH = ? AND (A.FILTER_HASH_ASSOC = ? OR A.FILTER_HASH_ASSOC IS NULL)) OR "
            + "(A.FILTER_HASH = ? AND (A.FILTER_HASH_ASSOC = ? OR A.FILTER_HASH_ASSOC IS NULL))";

    /**
     * Three parameters: one handle key, bound twice because it is checked against both references,
     * then the integration ID. The integration is checked only on the main reference B.
     */
    private static final String SELECT_BY_INTEGRATION_AND_HANDLE = SELECT + " WHERE "
            + "(B.ARTIFACT_HANDLE_KEY = ? OR C.ARTIFACT_HANDLE_KEY = ?) " + "AND B.INTEGRATION_ID = ?";

    private static final String DELETE_WHERE = "DELETE FROM ARTIFACT_EVENT_ERROR_FILTER WHERE ";

    private static final String DELETE = "DELETE FROM ARTIFACT_EVENT_ERROR_FILTER WHERE ID = ?";
    
    private static final String UPDATE_ASSOCIATED_REFERENCE = "UPDATE ARTIFACT_EVENT_ERROR_FILTER SET "
            + "ASSOC_ARTIFACT_REFERENCE_ID = ?, FILTER_HASH_ASSOC = ?, SEARCH_TEXT = ? WHERE ID = ?";

    /**
     * Rewrites every row whose associated reference equals the third parameter. The first two
     * parameters become that row's new associated ID and hash.
     */
    private static final String REMOVE_ASSOCIATED_REFERENCE = "UPDATE ARTIFACT_EVENT_ERROR_FILTER SET "
            + "ASSOC_ARTIFACT_REFERENCE_ID = ?, FILTER_HASH_ASSOC = ? WHERE ASSOC_ARTIFACT_REFERENCE_ID = ?";

    /**
     * Deletes rows where the given reference is the main one and there is no associated reference.
     */
    private static final String DELETE_WHERE_ENTRY_HAS_ONE_REFERENCE = "DELETE FROM ARTIFACT_EVENT_ERROR_FILTER WHERE "
            + "ARTIFACT_REFERENCE_ID = ? AND ASSOC_ARTIFACT_REFERENCE_ID IS NULL";

    /**
     * In an UPDATE, the right-hand sides read the row's values from before the update. So the old
     * associated ID and hash move into the main columns before the parameters overwrite the
     * associated columns. This promotes the associated reference instead of deleting the row.
     */
    private static final String UPDATE_ENTRIES_WITH_TWO_REFERENCES_TO_REMOVE_MAIN_REFERENCE = "UPDATE ARTIFACT_EVENT_ERROR_FILTER SET "
            + "ARTIFACT_REFERENCE_ID = ASSOC_ARTIFACT_REFERENCE_ID, FILTER_HASH = FILTER_HASH_ASSOC, "
            + "ASSOC_ARTIFACT_REFERENCE_ID = ?, FILTER_HASH_ASSOC = ? WHERE "
            + "ARTIFACT_REFERENCE_ID = ? AND ASSOC_ARTIFACT_REFERENCE_ID IS NOT NULL";
    
    @Inject
    DefaultSqlArtifactEventErrorFilterStorageStatements() {
    }

    DefaultSqlArtifactEventErrorFilterStorageStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Override
    public String insert() {
        return INSERT;
    }

    @Override
    public String select() {
        return SELECT;
    }

    @Override
    public String selectByHashes() {
        return SELECT_BY_HASHES;
    }

    @Override
    public String selectByIntegrationIdAndHandle() {
        return SELECT_BY_INTEGRATION_AND_HANDLE;
    }

    @Override
    public String updateAssociatedReference() {
        return UPDATE_ASSOCIATED_REFERENCE;
    }

    @Override
    public String delete() {
        return DELETE;
    }

    @Override
    public String selectById() {
        return SELECT_WHERE_ID;
    }

    @Override
    public String removeAssociatedReference() {
        return REMOVE_ASSOCIATED_REFERENCE;
    }

    @Override
    public String deleteWhereEntryHasOneReference() {
        return DELETE_WHERE_ENTRY_HAS_ONE_REFERENCE;
    }

    @Override
    public String updateEntriesWithTwoReferencesToRemoveMainReference() {
        return UPDATE_ENTRIES_WITH_TWO_REFERENCES_TO_REMOVE_MAIN_REFERENCE;
    }

}
