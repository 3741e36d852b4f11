/*
 * Builds the SQL for the PERSON_HANDLE table. It covers inserting handles, translating between a
 * handle and its ID, reading and writing per-handle metadata, and tracking which rows still need
 * metadata. It also selects labelled options per repository or per handle list. Methods that take
 * a list of handle IDs expand it into an IN clause through SqlMultiParameterStringProvider, so
 * their text depends on the list. The protected constants and wherePersonHandle let subclasses
 * swap pieces while the public methods keep composing them the same way.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;

public class DefaultSqlPersonHandleStorageStatements extends DefaultSqlStatements
        implements SqlPersonHandleStorageStatements {

    static final String TABLE_NAME = "PERSON_HANDLE";

    /**
     * The first bound parameter is always REPOSITORY_ID. The selected columns are the ones needed
     * to label an option.
     */
    protected static final String SELECT_PERSON_HANDLE_OPTIONS = "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, "
            + "EMAIL_LOCALPART, EMAIL_DOMAIN FROM " + DefaultSqlPersonHandleStorageStatements.TABLE_NAME
            + " WHERE REPOSITORY_ID = ?";

    /**
     * Adds the search pattern as the second parameter, after the repository ID.
     */
    protected static final String SELECT_PERSON_HANDLE_OPTIONS_WITH_FILTER = SELECT_PERSON_HANDLE_OPTIONS
            + " AND SEARCH_TEXT LIKE ?";

    public DefaultSqlPersonHandleStorageStatements() {
        // Nothing to do for empty constructor.
    }

    protected DefaultSqlPersonHandleStorageStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Override
    public String insert() {
        return "INSERT INTO " + TABLE_NAME
                + " (PERSON_HANDLE_ID, PERSON_HANDLE, REPOSITORY_ID, SEARCH_TEXT) VALUES (?, ?, ?, ?)";
    }

    @Override
    public String getHandleId() {
        // The WHERE clause comes from the overridable wherePersonHandle, not from a constant.
        return "SELECT PERSON_HANDLE_ID FROM " + TABLE_NAME + wherePersonHandle();
    }

    @Override
    public String getPersonHandle() {
        return "SELECT PERSON_HANDLE FROM " + TABLE_NAME + " WHERE PERSON_HANDLE_ID = ?";
    }

    @Override
    public String getMetadata() {
        return "SELECT FIRST_NAME, LAST_NAME, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN, USERNAME, PERSON_ID FROM "
                + TABLE_NAME + " WHERE PERSON_HANDLE_ID = ?";
    }

    @Override
    public String getMetadataByHandleId(List<String> handleIds) {
        // The IN placeholder text is generated from handleIds, so this statement is rebuilt for
        // each list rather than held as a constant.
        return "SELECT FIRST_NAME, LAST_NAME, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN, USERNAME, PERSON_ID, "
                + "PERSON_HANDLE_ID FROM " + TABLE_NAME + " WHERE PERSON_HANDLE_ID IN "
                + SqlMultiParameterStringProvider.toParameterString(handleIds);
    }

    @Override
    public String updateMetadata() {
        // There are ten parameters: the nine SET values in the order written, then
        // PERSON_HANDLE_ID last.
        return "UPDATE " + TABLE_NAME + " SET "
                + "FIRST_NAME = ?, "
                + "LAST_NAME = ?, "
                + "DISPLAY_NAME = ?, "
                + "EMAIL_LOCALPART = ?, "
                + "EMAIL_DOMAIN = ?, "
                + "USERNAME = ?, "
                + "PERSON_ID = ?, "
                + "METADATA_RETRIEVAL = ?, "
                + "SEARCH_TEXT = ? "
                + "WHERE PERSON_HANDLE_ID = ?";
    }

    @Override
    public String markMetadataAsRetrieved() {
        // Once METADATA_RETRIEVAL is non-null, the row drops out of listRecordsWithoutMetadata,
        // which selects only rows where it is NULL.
        return "UPDATE " + TABLE_NAME + " SET "
                + "METADATA_RETRIEVAL = ? "
                + "WHERE PERSON_HANDLE_ID = ?";
    }

    @Override
    public String listRecordsWithoutMetadata() {
        return "SELECT PERSON_HANDLE_ID, PERSON_HANDLE FROM " + TABLE_NAME + " WHERE METADATA_RETRIEVAL IS NULL";
    }

    /**
     * Protected so subclasses can change how a handle value is matched.
     */
    protected String wherePersonHandle() {
        return " WHERE PERSON_HANDLE = ?";
    }

    @Override
    public String getCountForRepository() {
        return "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE REPOSITORY_ID = ?";
    }

    @Override
    public String getPersonHandleOptions(int maxOptionsToRetrieve) {
        // The int is appended as literal text rather than bound. For example, 25 yields "... WHERE
        // REPOSITORY_ID = ? LIMIT 25".
        return SELECT_PERSON_HANDLE_OPTIONS + " LIMIT " + maxOptionsToRetrieve;
    }

    @Override
    public String getPersonHandleOptionsWithFilter(int maxOptionsToRetrieve) {
        return SELECT_PERSON_HANDLE_OPTIONS_WITH_FILTER + " LIMIT " + maxOptionsToRetrieve;
    }

    @Override
    public String getOptionLabelForHandles(List<String> handleIds) {
        return "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN FROM " + TABLE_NAME
                + " WHERE PERSON_HANDLE_ID IN " + SqlMultiParameterStringProvider.toParameterString(handleIds);
    }

    @Override
    public String getOptionLabelForHandlesWithFilter(List<String> handleIds) {
        // The LIKE parameter follows the IN list, so the pattern is bound after all handle IDs.
        return getOptionLabelForHandles(handleIds) + " AND SEARCH_TEXT LIKE ?";
    }

    @Override
    public String validatePersonOverride() {
        // Takes four parameters, repository and handle for the first pair, then for the second.
        // The count covers rows matching either pair.
        return "SELECT COUNT(PERSON_HANDLE_ID) FROM " + TABLE_NAME + " WHERE "
                + "(REPOSITORY_ID = ? AND PERSON_HANDLE_ID = ?) OR "
                + "(REPOSITORY_ID = ? AND PERSON_HANDLE_ID = ?)";
    }

}
