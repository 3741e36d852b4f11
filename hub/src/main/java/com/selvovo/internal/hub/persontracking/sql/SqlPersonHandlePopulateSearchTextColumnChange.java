/*
 * Liquibase custom change that fills SEARCH_TEXT for every PERSON_HANDLE row. It selects each
 * row's id, display name and email parts, has the search text service build one string from them,
 * then writes that string back to the same row. Each row gets its own update on the connection the
 * change was given, issued while the select's result set is still being iterated.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Populates the SEARCH_TEXT column in the PERSON_HANDLE table from all the
 * PERSON_HANDLE rows that exist.
 */
@Component
public class SqlPersonHandlePopulateSearchTextColumnChange extends CustomTaskChangeSupport {

    /**
     * Constant returned by liquibaseChecksumString, so this change reports the same checksum on
     * every run.
     */
    private static final String CHECKSUM = "dcc3378b-2aa8-4c91-986c-c6e3b3958875";
    /**
     * Column order here must match the indexes 1 to 4 read in executeCustomChange.
     */
    private static final String SELECT_ALL = "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN FROM PERSON_HANDLE";
    /**
     * Parameter 1 is the new search text and parameter 2 is the row key; updateSearchText binds
     * them in that order.
     */
    private static final String UPDATE_SET_SEARCH_TEXT = "UPDATE PERSON_HANDLE SET SEARCH_TEXT = ? WHERE PERSON_HANDLE_ID = ?";

    private final PersonHandleSearchTextService searchTextService;

    @Inject
    public SqlPersonHandlePopulateSearchTextColumnChange(PersonHandleSearchTextService searchTextService) {
        this.searchTextService = searchTextService;
    }

    @Override
    public String getConfirmationMessage() {
        return " populated SEARCH_TEXT column for PERSON_HANDLE table";
    }

    @Override
    public String liquibaseChecksumString() {
        return CHECKSUM;
    }

    @Override
    protected void executeCustomChange(final Connection connection) {
        new SqlPreparedStatement<Boolean>(connection, SELECT_ALL) {
            @Override
            protected Boolean perform(PreparedStatement statement) {
                // Runs once per row; with an empty table nothing is updated.
                SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
                    String handleId = resultSet.getString(1);
                    String displayName = resultSet.getString(2);
                    String emailLocalPart = resultSet.getString(3);
                    String emailDomain = resultSet.getString(4);
                    // Display name and email columns may be NULL; wrapping them in Optional hands
                    // the service Optional.empty for those rather than null. The handle id is
                    // passed as read, without wrapping.
                    String searchText = searchTextService.toSearchText(handleId,
                            Optional.ofNullable(displayName),
                            Optional.ofNullable(emailLocalPart),
                            Optional.ofNullable(emailDomain));

                    // Written back by the id read from this same row, so each row receives only
                    // the text built from its own columns.
                    updateSearchText(connection, handleId, searchText);
                });
                return true;
            }
        }.perform();
    }

    /**
     * Runs a single update for one handle, binding the search text first and the handle id second
     * to match UPDATE_SET_SEARCH_TEXT.
     */
    private void updateSearchText(final Connection connection, final String handleId, final String searchText) {
        new SqlPreparedStatement<Boolean>(connection, UPDATE_SET_SEARCH_TEXT) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, searchText);
                statement.setString(2, handleId);
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }
}
