package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

/**
 * Supporting statements for {@link SqlArtifactReferenceMigratablePersistenceStore}.
 */
public interface SqlArtifactReferenceMigrationSupportStatements extends SqlStatements {
    /**
     * The statement run before the migration, one page at a time. The integration ID is specified as a parameter.
     * @param maxNumRows the maximum number of rows to affect
     * @return the sql statement
     */
    String prepare(int maxNumRows);

    /**
     * The statement run after the migration, one page at a time. The integration ID is specified as a parameter.
     * @param maxNumRows the maximum number of rows to affect
     * @return the sql statement
     */
    String cleanup(int maxNumRows);
}
