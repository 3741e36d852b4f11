/*
 * Declares the SQL texts the historical activity storage needs: insert, single and filtered page
 * selection, filtered delete and count, plus the cutoff query and delete used for trimming. The
 * table name HISTORICAL_ACTIVITY is held in a constant.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlHistoricalActivityStorageStatements extends SqlStatements {
    static final String TABLE_NAME = "HISTORICAL_ACTIVITY";

    String insert();

    String selectItem();

    String selectItems(ArtifactEventStorageFilter filter, int offset, int pageSize);

    String delete(ArtifactEventStorageFilter filter);

    String count(ArtifactEventStorageFilter filter);

    String deleteOlderThan();

    String selectTruncationTimestamp(int rowLimit);
}
