/*
 * Supplies one SQL string per operation of the person-association store, extending the shared
 * SqlStatements type.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlPersonAssociationStorageStatements extends SqlStatements {
    String insert();

    String delete();

    String update();

    String getPersonId();

    String retrieveAll();
}
