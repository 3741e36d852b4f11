package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

/**
 * SQL statements for artifact search result cache
 */
public interface ArtifactSearchResultSqlStatements extends SqlStatements {
	/**
	 * Every statement in this interface targets this one table; each row belongs to a single
	 * search scope, keyed by its hash.
	 */
	String TABLE_NAME = "ARTIFACT_SEARCH_RESULT";

	/**
	 * @return insert statement - Parameters:
	 *         <ol>
	 *         <li>Artifact Handle ({@code String}, serialized {@code ArtifactHandle})
	 *         <li>Revision ({@code String}, serialized {@code Revision})
	 *         <li>Entry detected ({@code java.sql.Timestamp}, encoded as {@code long})
	 *         <li>Search scope hash ({@code long})
	 *         <li>Formatted id ({@code String})
	 *         </ol>
	 */
	String insert();

	/**
	 * @return update statement - Parameters:
	 *         <ol>
	 *         <li>Artifact Handle ({@code String}, serialized {@code ArtifactHandle})
	 *         <li>Revision ({@code String}, serialized {@code Revision})
	 *         <li>Entry detected ({@code java.sql.Timestamp}, encoded as {@code long})
	 *         <li>Search scope hash ({@code long})
	 *         <li>Formatted id ({@code String})
	 *         </ol>
	 */
	String update();

	/**
	 * @return select statement for the last detected entry by search scope hash. Parameters:
	 *         <ol>
	 *         <li>Search scope hash ({@code long})
	 *         </ol>
	 *         Columns:
	 *         <ol>
	 *         <li>Artifact Handle ({@code String}, serialized {@code ArtifactHandle})
	 *         <li>Formatted ID ({@code String})
	 *         <li>Revision ({@code String}, serialized {@code Revision})
	 *         </ol>
	 */
	String selectLastDetected();

	/**
	 * @return select statement for entry by formatted id. Parameters:
	 *         <ol>
	 *         <li>Search scope hash ({@code long})
	 *         <li>Formatted id ({@code String})
	 *         </ol>
	 *         Columns:
	 *         <ol>
	 *         <li>Artifact Handle ({@code String}, serialized {@code ArtifactHandle})
	 *         <li>Formatted ID ({@code String})
	 *         <li>Revision ({@code String}, serialized {@code Revision})
	 *         </ol>
	 */
	String selectByFormattedId();

	/**
	 * @return delete statement for all entries by search scope hash. Parameters:
	 *         <ol>
	 *         <li>Search scope hash ({@code long})
	 *         </ol>
	 */
	String deleteAll();
}
