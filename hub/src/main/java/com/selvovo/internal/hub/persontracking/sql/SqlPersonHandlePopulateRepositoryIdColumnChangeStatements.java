/*
 * Supplies the SQL text for the repository id backfill: a scan of every handle id with its
 * serialized handle, and an update keyed by that id.
 */
package com.selvovo.internal.hub.persontracking.sql;

import org.springframework.stereotype.Component;

@Component
public class SqlPersonHandlePopulateRepositoryIdColumnChangeStatements {
    String select() {
        return "SELECT PERSON_HANDLE_ID, PERSON_HANDLE FROM PERSON_HANDLE";
    }

    String update() {
        return "UPDATE PERSON_HANDLE SET REPOSITORY_ID = ? WHERE PERSON_HANDLE_ID = ?";
    }
}
