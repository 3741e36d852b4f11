package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlTestStepAssociationStorageStatements extends SqlStatements {

    public static final String TABLE_NAME = "TEST_STEP_ASSOCIATION";

    /**
     * Create the prepared statement for inserting entries into the 'TEST_STEP_ASSOCIATION' table.
     */
    String insert();

    /**
     * Create the prepared statement for selecting the test step id and parent artifact handle associated with a test
     * step.
     */
    String selectAssociatedId();

    /**
     * Create the prepared statement for deleting entries from the 'TEST_STEP_ASSOCIATION' table.
     */
    String delete();

}
