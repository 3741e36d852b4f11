/*
 * Persists the artifacts marked as changed during a migration, keyed by artifact reference id, and
 * reads them back as pairs of integration id and handle. Each public method runs one named,
 * metered operation on a single connection through the SQL executor, using SQL text from the
 * injected statements bean. store resolves the reference id first and inserts only when no row for
 * it exists. list counts and pages on the same connection, and createEntry maps rows for both
 * selectAll and list.
 */
package com.selvovo.internal.hub.migration.sql;

import static com.selvovo.hub.sql.NamedSqlOperation.create;
import static com.selvovo.metrics.MetricsName.name;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.MigrationChangedArtifactsStorageService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlMigrationChangedArtifactsStorageService implements MigrationChangedArtifactsStorageService {

	/**
	 * All four metric names derive from one base, so select, list, insert and delete are reported
	 * under a common prefix.
	 */
	private static final MetricsName METRICS_BASE = name(DefaultSqlMigrationChangedArtifactsStorageStatements.class);

	private static final MetricsName METRICS_SELECT = name(METRICS_BASE, "select");
	private static final MetricsName METRICS_LIST = name(METRICS_BASE, "list");
	private static final MetricsName METRICS_INSERT = name(METRICS_BASE, "insert");
	private static final MetricsName METRICS_DELETE = name(METRICS_BASE, "delete");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlMigrationChangedArtifactsStorageStatements statements;
	private final SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService;
	private final ArtifactHandleSerializer artifactHandleSerializer;

	@Inject
	SqlMigrationChangedArtifactsStorageService(SqlOperationExecutor sqlExecutor,
			SqlMigrationChangedArtifactsStorageStatements statements,
			SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService,
			ArtifactHandleSerializer artifactHandleSerializer) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.sqlArtifactReferenceStorageService = sqlArtifactReferenceStorageService;
		this.artifactHandleSerializer = artifactHandleSerializer;
	}

	@Override
	public void store(final Integration integration, ArtifactHandle handle) {
		// The reference id is resolved, and created if absent, before and outside the insert
		// operation, so it exists even when the entry turns out to be stored already.
		final String artifactReferenceId = sqlArtifactReferenceStorageService.getOrCreateId(integration.getId(), handle);

		// The lambda returns false when the row is skipped and true when it is inserted, but store
		// discards that result, so callers cannot tell whether a row was added. A second store for
		// a reference id that already has a row inserts nothing.
		sqlExecutor.execute(create(METRICS_INSERT, (Connection connection) -> {
			// check to see that the entry is not already stored
			if (isAlreadyStored(artifactReferenceId, connection)) {
				return false;
			}

			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
				@Override
				protected Boolean perform(PreparedStatement stmt) throws SQLException {
					// Only the reference id is written; the integration id and handle returned by
					// the selects come from whatever columns those queries produce.
					stmt.setString(1, artifactReferenceId);
					stmt.executeUpdate();
					return true;
				}

			}.perform();

		}));
	}

	@Override
	public List<MigrationChangedArtifactEntry> selectAll() {
		// Returns every row without paging, each one mapped by createEntry.
		return sqlExecutor.execute(create(METRICS_SELECT, (Connection connection) -> {
			return new MultiValueSqlPreparedStatement<MigrationChangedArtifactEntry>(connection, statements.selectAll()) {
				@Override
				protected MigrationChangedArtifactEntry createValue(ResultSet rs) throws SQLException {
					return createEntry(rs);
				}
			}.perform();
		}));
	}

	@Override
	public Page<MigrationChangedArtifactEntry> list(final int start, final int maxEntries) {
		return sqlExecutor.execute(create(METRICS_LIST, (Connection connection) -> {
			// Count and page run in one operation on the same connection. Example: with 45 rows,
			// start 20 and maxEntries 10, the page carries total 45, start 20 and the rows the
			// list query yields for that window.
			int totalMatchingCount = countAll(connection);
			List<MigrationChangedArtifactEntry> data = selectList(connection, start, maxEntries);
			Page<MigrationChangedArtifactEntry> results = Page.create(totalMatchingCount, start, data);
			return results;
		}));
	}

	@Override
	public void deleteAll() {
		// Clears every entry with one parameterless statement; the true result is ignored.
		sqlExecutor.execute(create(METRICS_DELETE, (Connection connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
				@Override
				protected Boolean perform(PreparedStatement stmt) throws SQLException {
					stmt.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	/**
	 * Return <code>true</code> if an entry already exists for a given artifact reference id
	 */
	private boolean isAlreadyStored(final String artifactReferenceId, Connection connection) {
		// Any returned row maps to true, while an empty result leaves the Optional empty and
		// orElse turns that into false.
		return new SingleValueSqlPreparedStatement<Boolean>(connection, statements.selectReferenceIdWhereReferenceId()) {

			@Override
			protected void bindParameters(PreparedStatement stmt) throws SQLException {
				stmt.setString(1, artifactReferenceId);
			}

			@Override
			protected Boolean createValue(ResultSet rs) throws SQLException {
				return true;
			}
		}.perform().orElse(false);
	}

	private int countAll(Connection connection) {
		// Reads the first column of the count query; if no row comes back, the total defaults to
		// 0.
		return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count()) {

			@Override
			protected Integer createValue(ResultSet rs) throws SQLException {
				return rs.getInt(1);
			}
		}.perform().orElse(0);
	}

	private List<MigrationChangedArtifactEntry> selectList(Connection connection, int startIndex, int maxEntries) {
		// The start index and size are built into the SQL text by the statements bean rather than
		// bound as parameters, so each flavor decides how paging is written.
		return new MultiValueSqlPreparedStatement<MigrationChangedArtifactEntry>(connection, statements.list(
				startIndex, maxEntries)) {

			@Override
			protected MigrationChangedArtifactEntry createValue(ResultSet rs) throws SQLException {
				return createEntry(rs);
			}
		}.perform();
	}

	/**
	 * Both select queries must return the integration id as column 1 and the serialized handle as
	 * column 2.
	 */
	private MigrationChangedArtifactEntry createEntry(ResultSet rs) throws SQLException {
		String integrationId = rs.getString(1);
		ArtifactHandle handle = artifactHandleSerializer.deserialize(rs.getString(2));
		return new MigrationChangedArtifactEntry(integrationId, handle);
	}

}
