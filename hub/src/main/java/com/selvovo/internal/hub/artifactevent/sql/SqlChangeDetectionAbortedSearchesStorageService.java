/*
 * Persists aborted change-detection search identifiers with the time they were stored, lists them
 * in pages, and deletes old ones. store inserts one row and then calls truncateTable.
 * truncateTable asks AbortedSearchesTruncationDateTracker whether a cleanup is due today, and if
 * so deletes rows older than now minus retentionPeriod in a separate transaction. getInstant
 * supplies both the insert timestamp and the cleanup cutoff.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ChangeDetectionAbortedSearchesStorageService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * <p>
 * Implementation of the {@link ChangeDetectionAbortedSearchesStorageService} interface persisting aborted search
 * identifiers in a relational database.
 * </p>
 * Retention policy:
 * <ul>
 * <li>Once an aborted search is older than the retention period (fourteen days by default), it is eligible for
 * deletion during database cleanups.
 * <li>A database cleanup happens at most once per day, when a search is stored.
 * </ul>
 * 
 * @see {@link AbortedSearchesTruncationDateTracker} for more details on truncations
 */
@Component
public class SqlChangeDetectionAbortedSearchesStorageService implements ChangeDetectionAbortedSearchesStorageService {

	private static final MetricsName BASE_METRICS_NAME = MetricsName
			.name(SqlChangeDetectionAbortedSearchesStorageService.class);
	/**
	 * Metric for inserts, recorded under the name "add".
	 */
	private static final MetricsName METRICS_NAME_STORE_DELTA = MetricsName
			.name(BASE_METRICS_NAME, "add");
	private static final MetricsName METRICS_NAME_LIST_IDS = MetricsName
			.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_TRUNCATE = MetricsName
			.name(BASE_METRICS_NAME, "truncate");

	/**
	 * Default retention period for aborted searches.
	 */
	private static final Duration RETENTION_PERIOD = Duration.ofDays(14);

	private final SqlChangeDetectionAbortedSearchesStorageStatements statements;
	private final AbortedSearchesTruncationDateTracker truncationDateTracker;
	private final TransactionalExecutor transactionalExecutor;
	private final SqlOperationExecutor sqlExecutor;
	/**
	 * Age beyond which stored searches are deleted, fixed per instance at construction.
	 */
	private final Duration retentionPeriod;

	@Inject
	public SqlChangeDetectionAbortedSearchesStorageService(
			final SqlChangeDetectionAbortedSearchesStorageStatements statements,
			final AbortedSearchesTruncationDateTracker truncationDateTracker,
			final SqlOperationExecutor sqlExecutor,
			final TransactionalExecutor transactionalExecutor) {
		// Injection constructor; it applies the 14-day default retention.
		this(statements, truncationDateTracker, sqlExecutor, transactionalExecutor, RETENTION_PERIOD);
	}

	/**
	 * Accepts any retention period, which sets how far back from getInstant the cleanup cutoff
	 * lies.
	 */
	public SqlChangeDetectionAbortedSearchesStorageService(
			final SqlChangeDetectionAbortedSearchesStorageStatements statements,
			final AbortedSearchesTruncationDateTracker truncationDateTracker,
			final SqlOperationExecutor sqlExecutor,
			final TransactionalExecutor transactionalExecutor,
			final Duration retentionPeriod) {
		this.statements = statements;
		this.truncationDateTracker = truncationDateTracker;
		this.sqlExecutor = sqlExecutor;
		this.transactionalExecutor = transactionalExecutor;
		this.retentionPeriod = retentionPeriod;
	}

	@Override
	public Page<UUID> list(int offset, int pageSize) {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_IDS, connection -> {
			// Count and page run on the same connection in one operation. total is the whole
			// table's count, not the page length: with 30 rows, offset 20 and pageSize 10, Page
			// gets total 30 and at most 10 ids.
			final int total = countEntries(connection);
			final List<UUID> entries = listEntries(connection, offset, pageSize);
			return Page.create(total, offset, entries);
		}));
	}

	/**
	 * A query that returns no row counts as 0 entries.
	 */
	private int countEntries(Connection connection) {
		return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count()) {
			@Override
			protected Integer createValue(final ResultSet resultSet) throws SQLException {
				return resultSet.getInt(1);
			}
		}.perform()
				.orElse(0);
	}

	private List<UUID> listEntries(Connection connection, int offset, int pageSize) {
		return new MultiValueSqlPreparedStatement<UUID>(connection, statements.list(offset, pageSize)) {
			@Override
			protected UUID createValue(final ResultSet resultSet) throws SQLException {
				// Identifiers are stored as strings in column 1; UUID.fromString throws
				// IllegalArgumentException if a stored value is not a valid UUID.
				final String searchIdentifier = resultSet.getString(1);
				return UUID.fromString(searchIdentifier);
			}
		}.perform();
	}

	@Override
	public void store(@NonNull UUID searchIdentifier) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_STORE_DELTA, connection -> {
			new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
				@Override
				protected Boolean perform(final PreparedStatement statement) throws SQLException {
					// Parameter 1 is the search id text and parameter 2 the store time in epoch
					// milliseconds, in the insert's placeholder order.
					statement.setString(1, searchIdentifier.toString());
					statement.setLong(2, getInstant().toEpochMilli());
					return statement.executeUpdate() == 1;
				}
			}.perform();
			return true;
		}));
		// Truncation is attempted only after the insert operation has finished, as a separate SQL
		// operation.
		truncateTable();
	}

	/**
	 * Deletes old records as needed.
	 * <p>
	 * Will only happen if the last deletion occurred on a different day than when this method is called.
	 * </p>
	 */
	private void truncateTable() {
		// The tracker both checks and records the date, so only the first store on a given day
		// triggers the delete.
		if (truncationDateTracker.updateIfNotTruncatedToday()) {
			deleteExpiredEntries();
		}
	}

	private void deleteExpiredEntries() {
		// The delete runs in its own transaction, apart from any transaction the caller is in.
		transactionalExecutor.invokeInIndependentTransaction(() -> sqlExecutor.execute(
				NamedSqlOperation.create(METRICS_NAME_TRUNCATE, (Connection connection) -> {
					// With the 14-day default, a call at noon on day 20 sets the cutoff to noon on
					// day 6; deleteOlderThan removes rows stored before that.
					final long earliestRetainedDate = getInstant().minus(retentionPeriod).toEpochMilli();
					new SqlPreparedStatement<Boolean>(connection, statements.deleteOlderThan()) {
						@Override
						protected Boolean perform(PreparedStatement statement) throws SQLException {
							statement.setLong(1, earliestRetainedDate);
							statement.executeUpdate();
							return true;
						}
					}.perform();
					return true;
				})));
	}

	/**
	 * Single clock source for insert timestamps and the cleanup cutoff, so replacing it shifts
	 * both together.
	 */
	public Instant getInstant() {
		return Instant.now();
	}
}
