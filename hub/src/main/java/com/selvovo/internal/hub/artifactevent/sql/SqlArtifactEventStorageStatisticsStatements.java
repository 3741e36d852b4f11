/*
 * SQL that counts artifact events, varied by the forDetection flag.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlArtifactEventStorageStatisticsStatements extends SqlStatements {

	String count(boolean forDetection);

}
