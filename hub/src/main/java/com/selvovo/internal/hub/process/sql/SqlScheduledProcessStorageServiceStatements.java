package com.selvovo.internal.hub.process.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class SqlScheduledProcessStorageServiceStatements implements SqlStatements {
    /**
     * Newest processes come first, and ID breaks ties between equal CREATED values so the order is
     * stable across calls.
     */
    private static final String ORDERING = " ORDER BY CREATED DESC, ID ASC";

    // Database table
    private static final String TABLE_NAME = "APPLICATION_PROCESS";

    /**
     * Column order here fixes the result-set indexes 1 to 12 read in createEntry; reordering the
     * columns means renumbering those reads.
     */
    private static final String SELECT = "SELECT ID, TYPE, CREATED, COMPLETED, LAST_ATTEMPT, ATTEMPTS, TARGET_CONTEXT, "
            + "INFORMATIONAL_CONTEXT, PROCESS_DATA, COMPLETED_STEPS, TOTAL_STEPS, PRIORITIZATION_TIME FROM " + TABLE_NAME;

    /**
     * Placeholder order must match the parameter indexes bound in create: ID is 1 and
     * PRIORITIZATION_TIME is 12.
     */
    private static final String INSERT = "INSERT INTO " + TABLE_NAME
            + " (ID, TYPE, CREATED, COMPLETED, LAST_ATTEMPT, ATTEMPTS, TARGET_CONTEXT, INFORMATIONAL_CONTEXT, "
            + "PROCESS_DATA, COMPLETED_STEPS, TOTAL_STEPS, PRIORITIZATION_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String LIST = SELECT + ORDERING;

    /**
     * Incomplete means COMPLETED is NULL, which is how an empty completed Optional is stored.
     */
    private static final String LIST_INCOMPLETE = SELECT + " WHERE COMPLETED IS NULL" + ORDERING;

    /**
     * ID is the last placeholder (10), after the nine updated columns, matching the binding order
     * in update.
     */
    private static final String UPDATE = "UPDATE " + TABLE_NAME
            + " SET COMPLETED = ?, LAST_ATTEMPT = ?, ATTEMPTS = ?, TARGET_CONTEXT = ?, INFORMATIONAL_CONTEXT = ?, "
            + "PROCESS_DATA = ?, COMPLETED_STEPS = ?, TOTAL_STEPS = ?, PRIORITIZATION_TIME = ? WHERE ID = ?";

    private static final String DELETE = "DELETE FROM " + TABLE_NAME + " WHERE ID = ?";

    @Override
    public boolean matches(DataSource dataSource) {
        // The same SQL is used for every data source, so only portable statements belong here.
        return true;
    }

    public String insert() {
        return INSERT;
    }

    public String list() {
        return LIST;
    }

    public String listIncomplete() {
        return LIST_INCOMPLETE;
    }

    public String update() {
        return UPDATE;
    }

    public String delete() {
        return DELETE;
    }

    public String select() {
        return SELECT + " WHERE ID = ?";
    }
}
