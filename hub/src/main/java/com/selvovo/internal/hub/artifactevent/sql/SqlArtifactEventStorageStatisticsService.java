/*
 * Reads the total, error and pending artifact-event counts with one query. retrieveCounts fetches
 * the non-detection count statement, binds the scheduling-delay threshold as its only parameter
 * and maps the single result row to ArtifactEventStorageCounts, all inside one named SQL
 * operation.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageCounts;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventStorageStatisticsService {

	/**
	 * Column positions in the count query's result row: total first, then error, then pending.
	 */
	private static final int RESULT_SET_TOTAL = 1;
	private static final int RESULT_SET_ERROR = 2;
	private static final int RESULT_SET_PENDING = 3;

	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactEventStorageStatisticsService.class);
	private static final MetricsName METRICS_NAME_RETRIEVE_COUNTS = MetricsName
			.name(BASE_METRICS_NAME, "retrieveCounts");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlArtifactEventStorageStatisticsStatements statements;

	@Inject
	public SqlArtifactEventStorageStatisticsService(final SqlOperationExecutor sqlExecutor,
			final SqlArtifactEventStorageStatisticsStatements statements) {
		// Null dependencies fail at construction rather than on the first retrieveCounts call.
		this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
		this.statements = Preconditions.checkNotNull(statements);
	}

	public ArtifactEventStorageCounts retrieveCounts() {
		return sqlExecutor.execute(
				NamedSqlOperation.create(METRICS_NAME_RETRIEVE_COUNTS, (Connection connection) -> {
					// get() throws NoSuchElementException if the query yields no row, so the count
					// statement must always return exactly one row.
					return new SingleValueSqlPreparedStatement<ArtifactEventStorageCounts>(
							connection,
							statements.count(false)) {

						@Override
						protected Optional<ArtifactEventStorageCounts> perform(final PreparedStatement statement)
								throws SQLException {
							// Binds the first placeholder to the maximum scheduling delay
							// threshold as epoch milliseconds before the inherited perform runs
							// the query.
							statement.setLong(1, ArtifactEventStorageEntry.SCHEDULING_DELAY_MAX_THRESHOLD.toEpochMilli());
							return super.perform(statement);
						}

						@Override
						protected ArtifactEventStorageCounts createValue(final ResultSet resultSet)
								throws SQLException {
							// The constructor takes total, pending, error, so column 3 is read
							// before column 2; swapping these indices would swap the pending and
							// error figures.
							return new ArtifactEventStorageCounts(
									resultSet.getLong(RESULT_SET_TOTAL),
									resultSet.getLong(RESULT_SET_PENDING),
									resultSet.getLong(RESULT_SET_ERROR));
						}
					}.perform()
							.get();
				}));
	}
}
