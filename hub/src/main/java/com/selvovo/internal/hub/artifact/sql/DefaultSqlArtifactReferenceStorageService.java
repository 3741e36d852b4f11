/*
 * Maps artifact handles to generated string IDs kept in SQL rows keyed by integration ID and a
 * serialized handle key, and removes those rows. Lookups and creation go through executeWithLock.
 * It holds a shared registration lock plus a lock for the integration and key from
 * ArtifactReferenceMapLock, then runs the read-or-insert in an independent transaction, so two
 * callers for the same key cannot both insert. lockForIntegrationDuringExecution registers a latch
 * per integration, and new getOrCreateId calls for that integration wait on it until its runnable
 * finishes. Deletes by integration run in pages, each page in its own transaction.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.executor.CheckedExecutor;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultSqlArtifactReferenceStorageService implements SqlArtifactReferenceStorageService {
	/**
	 * Each SQL operation below is reported under one of these names, all nested under the class
	 * name; removeAll reuses the remove-by-integration-id name.
	 */
	private static final MetricsName METRICS_BASE = MetricsName.name(DefaultSqlArtifactReferenceStorageService.class);

	private static final MetricsName METRICS_STORE = MetricsName.name(METRICS_BASE, "save");
	private static final MetricsName METRICS_RETRIEVE = MetricsName.name(METRICS_BASE, "get");
	private static final MetricsName METRICS_RETRIEVE_ID = MetricsName.name(METRICS_BASE, "get-id");
	private static final MetricsName METRICS_RETRIEVE_INTEGRATION_IDS = MetricsName.name(METRICS_BASE,
			"retrieve-integration-ids");
	private static final MetricsName METRICS_REMOVE_BY_INTEGRATION_ID = MetricsName.name(METRICS_BASE,
			"remove-by-integration-id");

	private static final int MAX_NUM_ROWS = 5000; // limit a single delete to at most X rows. If there are more to be
													// deleted, the operation must be repeated

	private final Map<String, CountDownLatch> latchByIntegrationId = new ConcurrentHashMap<String, CountDownLatch>();
	/**
	 * getOrCreateId calls hold the read lock for their whole run, and registering a latch takes
	 * the write lock, so registration waits for calls already in progress to finish.
	 */
	private final ReadWriteLock latchRegistrationLock = new ReentrantReadWriteLock();

	private final SqlOperationExecutor sqlExecutor;
	private final SqlArtifactReferenceStatements statements;
	private final ArtifactHandleSerializer artifactHandleSerializer;
	private final ArtifactHandleKeySerializer handleKeySerializer;
	private final TransactionalExecutor transactionalExecutor;
	private final ArtifactReferenceMapLock artifactReferenceMapLock;
	/**
	 * The most rows one delete statement removes, and also the count that decides whether
	 * removeByIntegrationIds runs another round.
	 */
	private final int deletePageRows;

	@Inject
	public DefaultSqlArtifactReferenceStorageService(SqlOperationExecutor sqlExecutor,
			SqlArtifactReferenceStatements statements, ArtifactHandleSerializer artifactHandleSerializer,
			ArtifactHandleKeySerializer handleKeySerializer, TransactionalExecutor transactionalExecutor,
			ArtifactReferenceMapLock artifactReferenceMapLock) {
		this(sqlExecutor, statements, artifactHandleSerializer, handleKeySerializer, transactionalExecutor,
				artifactReferenceMapLock, MAX_NUM_ROWS);

	}

	/**
	 * Package-private so a different page size can be passed in; the injected constructor passes
	 * MAX_NUM_ROWS.
	 */
	DefaultSqlArtifactReferenceStorageService(SqlOperationExecutor sqlExecutor,
			SqlArtifactReferenceStatements statements, ArtifactHandleSerializer artifactHandleSerializer,
			ArtifactHandleKeySerializer handleKeySerializer, TransactionalExecutor transactionalExecutor,
			ArtifactReferenceMapLock artifactReferenceMapLock, int deletePageRows) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.artifactHandleSerializer = artifactHandleSerializer;
		this.handleKeySerializer = handleKeySerializer;
		this.transactionalExecutor = transactionalExecutor;
		this.artifactReferenceMapLock = artifactReferenceMapLock;
		this.deletePageRows = deletePageRows;
	}

	@Override
	public String getOrCreateId(ArtifactHandle handle) {
		final String handleKey = handleKeySerializer.createKey(handle);
		// Looks the key up under any integration and returns the first ID found. Only when none
		// exists does it create a row under the fixed integration ID literal, which is also the ID
		// locked here and the one removeByIntegrationId never deletes.
		return executeWithLock("43e4e61f-d604-4e8f-8f09-43ed83845373", handleKey,
				() -> transactionalExecutor.invokeInIndependentTransaction(() -> {
					// check if it's already been created
					Optional<String> optionalId = retrieveSingleId(handleKey);
					return optionalId.orElseGet(
							() -> getOrCreateId("43e4e61f-d604-4e8f-8f09-43ed83845373", handle, handleKey));

				}));

	}

	@Override
	public String getOrCreateId(final String integrationId, final ArtifactHandle handle) {
		final String handleKey = handleKeySerializer.createKey(handle);
		// Unlike the one-argument form, the lookup is limited to this integration, so the same
		// handle key can get a distinct ID in each integration.
		return executeWithLock(integrationId, handleKey,
				() -> transactionalExecutor.invokeInIndependentTransaction(() -> getOrCreateId(integrationId, handle, handleKey)));

	}

	@Override
	public List<String> retrieveIntegrationIds() {
		// Returns the first column of each row of selectIntegrationIds in the order the database
		// returns them, with no deduplication done here.
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_RETRIEVE_INTEGRATION_IDS, conn -> {
			Connection connection = conn;
			return new MultiValueSqlPreparedStatement<String>(connection, statements.selectIntegrationIds()) {
				@Override
				protected String createValue(ResultSet resultSet) throws SQLException {
					return resultSet.getString(1);
				}
			}.perform();
		}));
	}

	@Override
	public void removeByIntegrationId(Predicate<String> integrationIdMatcher) {
		// Do not delete the default integration ID references
		List<String> integrationIds = retrieveIntegrationIds().stream()
				.filter(integrationIdMatcher.and(i -> !i.equals("43e4e61f-d604-4e8f-8f09-43ed83845373")))
				.collect(Collectors.toList());

		// The fixed literal is excluded even when the matcher accepts everything. An empty
		// filtered list skips the delete work entirely.
		if (!integrationIds.isEmpty()) {
			removeByIntegrationIds(integrationIds);
		}
	}

	@Override
	public void removeAll() {
		// Runs statements.remove() once as a single statement, with no paging and no latch.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_REMOVE_BY_INTEGRATION_ID, conn -> {
			Connection connection = conn;
			return new SqlPreparedStatement<Boolean>(connection, statements.remove()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	/**
	 * The monitor on the map lets only one caller run here at a time. The latch goes in under the
	 * write lock, which waits for in-flight executeWithLock calls holding the read lock. After
	 * that, new calls for this integration block on the latch until the runnable returns or
	 * throws; then the latch is counted down and removed. Calls for other integrations are held
	 * only for the moment of registration.
	 */
	public void lockForIntegrationDuringExecution(String integrationId, Runnable runnable) {
		synchronized (latchByIntegrationId) {
			CountDownLatch latch = new CountDownLatch(1);
			latchRegistrationLock.writeLock().lock();
			try {
				latchByIntegrationId.put(integrationId, latch);
			} finally {
				latchRegistrationLock.writeLock().unlock();
			}
			try {
				runnable.run();
			} finally {
				latch.countDown();
				latchByIntegrationId.remove(integrationId);
			}
		}
	}

	private String executeWithLock(String integrationId, String handleKey, Callable<String> callable) {
		// The latch check and the call run under the registration read lock, so a latch cannot be
		// put in place while this call is between the check and the end of the callable.
		Lock registrationLock = latchRegistrationLock.readLock();
		// Takes the read lock and looks for a latch. If one exists, it drops the read lock before
		// waiting so the latch owner can register and finish, then checks again, since a new latch
		// may have appeared meanwhile. It leaves the loop still holding the read lock.
		while (true) {
			registrationLock.lock();
			CountDownLatch latch = latchByIntegrationId.get(integrationId);
			if (latch == null) {
				break;
			}
			registrationLock.unlock();
			CheckedExecutor.run(latch::await);
		}
		try {
			// This lock serializes the read-then-insert for one integration and key; other keys or
			// integrations proceed in parallel. The locks are released in reverse order of
			// acquisition.
			Lock lock = artifactReferenceMapLock.getLock(integrationId, handleKey);
			try {
				lock.lock();
				return CheckedExecutor.call(callable);

			} finally {
				lock.unlock();
			}
		} finally {
			registrationLock.unlock();
		}

	}

	/**
	 * Returns the existing ID for this integration and key, or else inserts a new row. Callers run
	 * it under the key lock, so the check and the insert are not interleaved with another
	 * caller's.
	 */
	private String getOrCreateId(String integrationId, ArtifactHandle handle, String handleKey) {
		Optional<String> retrievedId = retrieveId(integrationId, handleKey);
		return retrievedId.orElseGet(() -> store(integrationId, handle));
	}

	private String store(final String integrationId, final ArtifactHandle handle) {
		// IDs are random UUID strings, not derived from the handle.
		final String id = UUID.randomUUID().toString();

		final String handleKey = handleKeySerializer.createKey(handle);

		// New rows start with both migrating and notFound false.
		SqlArtifactReferenceEntry entry = new SqlArtifactReferenceEntry(id, integrationId, handleKey, handle, false,
				false);
		insert(entry);
		return id;

	}

	private Optional<String> retrieveSingleId(final String handleKey) {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_RETRIEVE_ID, conn -> {
			Connection connection = conn;
			// Any number of rows may match across integrations. findFirst takes whichever the
			// query returns first and is empty when none match.
			return new MultiValueSqlPreparedStatement<String>(connection, statements.selectIdByHandleKey()) {
				@Override
				protected void bindParameters(PreparedStatement statement) throws SQLException {
					statement.setString(1, handleKey);
				}

				@Override
				protected String createValue(ResultSet resultSet) throws SQLException {
					return resultSet.getString(1);
				}
			}.perform().stream().findFirst();
		}));
	}

	private Optional<String> retrieveId(final String integrationId, final String handleKey) {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_RETRIEVE_ID, conn -> {
			Connection connection = conn;
			// Parameter 1 is the integration ID and parameter 2 the handle key.
			return new SingleValueSqlPreparedStatement<String>(connection,
					statements.selectIdByIntegrationAndHandleKey()) {
				@Override
				protected void bindParameters(PreparedStatement statement) throws SQLException {
					statement.setString(1, integrationId);
					statement.setString(2, handleKey);
				}

				@Override
				protected String createValue(ResultSet resultSet) throws SQLException {
					return resultSet.getString(1);
				}
			}.perform();
		}));
	}

	/**
	 * Reads the six columns in the order insert writes them.
	 */
	Optional<SqlArtifactReferenceEntry> get(final String id) {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_RETRIEVE, conn -> {
			Connection connection = conn;

			return new SingleValueSqlPreparedStatement<SqlArtifactReferenceEntry>(connection, statements.selectById()) {
				@Override
				protected void bindParameters(PreparedStatement statement) throws SQLException {
					statement.setString(1, id);
				}

				@Override
				protected SqlArtifactReferenceEntry createValue(ResultSet resultSet) throws SQLException {
					String id = resultSet.getString(1);
					String integrationId = resultSet.getString(2);
					String artifactHandleKey = resultSet.getString(3);
					ArtifactHandle artifactHandle = artifactHandleSerializer.deserialize(resultSet.getString(4));
					// Any nonzero integer reads as true, so 1 and 2 both give true.
					boolean migrating = resultSet.getInt(5) != 0;
					boolean artifactNotFound = resultSet.getInt(6) != 0;
					return new SqlArtifactReferenceEntry(id, integrationId, artifactHandleKey, artifactHandle,
							migrating, artifactNotFound);
				}
			}.perform();
		}));
	}

	void insert(final SqlArtifactReferenceEntry entry) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_STORE, conn -> {
			Connection connection = conn;

			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
				// The handle is serialized when this anonymous statement is built, so a
				// serialization failure happens before any parameter is bound.
				final String serializedHandle = artifactHandleSerializer.serialize(entry.artifactHandle);

				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, entry.id);
					statement.setString(2, entry.integrationId);
					statement.setString(3, entry.artifactHandleKey);
					statement.setString(4, serializedHandle);
					// Booleans are stored as 1 or 0, matching the nonzero check in get.
					statement.setInt(5, entry.migrating ? 1 : 0);
					statement.setInt(6, entry.notFound ? 1 : 0);
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	/**
	 * Each integration ID is deleted in rounds of at most deletePageRows rows, each round
	 * committed in its own transaction. The loop stops when a round deletes fewer rows than the
	 * page size. With a page of 5000 and 12000 rows, the rounds delete 5000, 5000 and 2000. With
	 * exactly 10000 rows, a third round deletes 0 and ends the loop.
	 */
	private void removeByIntegrationIds(List<String> integrationIds) {
		int currentNumRows = 0;
		for (String integrationId : integrationIds) {

			// break the potentially very long removal in batches to avoid
			// filling the transaction log table
			do {
				// repeat as long as we delete as many rows as the max
				currentNumRows = transactionalExecutor.invokeInIndependentTransaction(
						() -> sqlExecutor.execute(NamedSqlOperation.create(METRICS_REMOVE_BY_INTEGRATION_ID, conn -> {
					Connection connection = conn;

					return new SqlPreparedStatement<Integer>(connection,
									statements.removeByIntegrationId(deletePageRows)) {
						@Override
						protected Integer perform(PreparedStatement statement) throws SQLException {
							// The page size is already in the SQL text from
							// removeByIntegrationId(deletePageRows); only the integration ID is
							// bound.
							statement.setString(1, integrationId);
							return statement.executeUpdate();
						}
					}.perform();
				})));
			} while (currentNumRows == deletePageRows);
		}
	}
}
