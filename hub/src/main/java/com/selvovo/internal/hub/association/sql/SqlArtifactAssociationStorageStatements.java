/*
 * Supplies the SQL text for each association statement, letting each database flavor provide its
 * own version.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlArtifactAssociationStorageStatements extends SqlStatements {

    String insert();

    String select();

    String selectAllForHandle();

    String selectAssociatedPairIds();

    String delete();

}
