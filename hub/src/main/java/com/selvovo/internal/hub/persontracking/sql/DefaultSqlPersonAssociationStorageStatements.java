/*
 * Supplies the SQL text for the PERSON_ASSOCIATION table, which links person handle IDs to person
 * IDs. Each method returns a fixed statement with positional parameters, and the caller binds
 * values in the order the placeholders appear.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class DefaultSqlPersonAssociationStorageStatements extends DefaultSqlStatements
        implements SqlPersonAssociationStorageStatements {

    private static final String WHERE_PERSON_HANDLE_ID = " WHERE PERSON_HANDLE_ID = ?";
    private static final String WHERE_PERSON_ID = " WHERE PERSON_ID = ?";

    static final String TABLE_NAME = "PERSON_ASSOCIATION";

    public DefaultSqlPersonAssociationStorageStatements() {
        // Nothing to do for empty constructor.
    }

    /**
     * Lets subclasses hand a DataSourceMatcher to the base statements class. The public
     * constructor leaves it unset.
     */
    protected DefaultSqlPersonAssociationStorageStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Override
    public String insert() {
        return "INSERT INTO " + TABLE_NAME + " (PERSON_HANDLE_ID, PERSON_ID) VALUES (?, ?)";
    }

    @Override
    public String delete() {
        return "DELETE FROM " + TABLE_NAME + WHERE_PERSON_HANDLE_ID;
    }

    @Override
    public String update() {
        // The first parameter is the new PERSON_ID and the second is the current one. Every handle
        // linked to the current person is moved in one statement.
        return "UPDATE " + TABLE_NAME + " SET PERSON_ID = ?" + WHERE_PERSON_ID;
    }

    @Override
    public String getPersonId() {
        return "SELECT PERSON_ID FROM " + TABLE_NAME + WHERE_PERSON_HANDLE_ID;
    }

    @Override
    public String retrieveAll() {
        // Returns every handle ID linked to one person ID.
        return "SELECT PERSON_HANDLE_ID FROM " + TABLE_NAME + WHERE_PERSON_ID;
    }
}
