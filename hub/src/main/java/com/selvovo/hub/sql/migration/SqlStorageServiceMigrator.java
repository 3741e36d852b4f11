/*
 * Migrates the rows matched by a select query inside one named SQL operation. It sizes a progress
 * tracker from a count query, or from a count the caller supplies. It then streams each row
 * through readEntry and the transformer, and batches the result into the update statement. Entries
 * flagged for deletion are held back from the update pass. They are deleted one by one afterwards
 * on the same connection. Subclasses provide the row reading and the binding of update parameters,
 * and may also bind delete parameters.
 */
package com.selvovo.hub.sql.migration;

import static com.selvovo.hub.sql.statement.SqlStatementSupport.prepareStatement;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.sql.stream.ValuePropagator;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Provides transactional SQL-migration capabilities.
 * 
 *
 * @param <E>
 *            the type of entries being processed
 */
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class SqlStorageServiceMigrator<E extends SqlStorageServiceMigratorEntry> {

	@NonNull
	private final SqlOperationExecutor sqlExecutor;
	@NonNull
	private final TransactionalDataSource dataSource;
	@NonNull
	private final SqlPipelineFactory sqlPipelineFactory;

	public void migrate(MetricsName metricsBase, ProgressTracker progressTracker,
			SqlStorageServiceMigratorStatements statements, SqlStorageServiceMigratorTransformer<E> transformer) {
		// Runs the count as its own operation named "count" before the separate "migrate"
		// operation starts.
		migrate(metricsBase, progressTracker, statements, getNumberOfAffectedRows(metricsBase, statements), transformer);
	}

	public void migrate(MetricsName metricsBase, ProgressTracker progressTracker,
			SqlStorageServiceMigratorStatements statements, int numberOfAffectedRows,
			SqlStorageServiceMigratorTransformer<E> transformer) {
		// Try-with-resources closes the progress even when execute throws.
		try (Progress progress = progressTracker.start(numberOfAffectedRows)) {
			sqlExecutor.execute(NamedSqlOperation.create(MetricsName.name(metricsBase, "migrate"), c -> {
				// The deletion pass only reads this list after the update pass has finished
				// filling it.
				List<E> entriesToDelete = Collections.synchronizedList(new ArrayList<>());

				iterateAndMigrateRows(c, statements, transformer, progress, entriesToDelete);
				// Deletion must follow the update pass, because the list only holds the complete
				// set of flagged entries once every row has gone through the pipeline.
				deleteEntries(c, statements, progress, entriesToDelete);
				return true;
			}));
		}
	}

	public int getNumberOfAffectedRows(MetricsName metricsBase, SqlStorageServiceMigratorStatements statements) {

		// If the count statement produces no value, orElse yields 0 and the progress starts with
		// no expected work.
		return sqlExecutor.execute(NamedSqlOperation.create(MetricsName.name(metricsBase, "count"),
				c -> new SingleValueSqlPreparedStatement<Integer>(c, statements.count()) {
					@Override
					protected void bindParameters(PreparedStatement statement) throws SQLException {
						// Parameters are bound as strings at 1-based positions, so two count
						// parameters go to placeholders 1 and 2.
						for (int i = 0; i < statements.countParameters().size(); i++) {
							statement.setString(i + 1, statements.countParameters().get(i));
						}
					}

					@Override
					protected Integer createValue(ResultSet resultSet) throws SQLException {
						return resultSet.getInt(1);
					}

				}.perform())).orElse(0);
	}

	protected abstract E readEntry(ResultSet resultSet) throws SQLException;

	protected abstract void populateUpdateStatement(PreparedStatement statement, E entry) throws SQLException;

	/**
	 * The default binds nothing, so the delete statement runs without parameters unless a subclass
	 * overrides this.
	 */
	protected void populateDeleteStatement(PreparedStatement statement, E entry) throws SQLException {
	};

	private void iterateAndMigrateRows(Connection c, SqlStorageServiceMigratorStatements statements,
			SqlStorageServiceMigratorTransformer<E> transformer, Progress progress, List<E> entriesToDelete)
			throws SQLException {
		// The select is prepared on the connection that executeBatchedUpdate passes to the lambda,
		// while the update uses the operation's connection c.
		SqlStatementSupport.executeBatchedUpdate(dataSource, c,
				readConnection -> prepareStatement(readConnection, statements.select(), select -> {
					for (int i = 0; i < statements.selectParameters().size(); i++) {
						select.setString(i + 1, statements.selectParameters().get(i));
					}
					return prepareStatement(c, statements.update(), update -> {
						// Each row is read with readEntry and transformed; the propagator then
						// decides whether it joins the update batch, and each batch is committed
						// on its own.
						sqlPipelineFactory.builder().withQuery(select, this::readEntry).transform(transformer::transformEntry)
								.updateWith(update, propagate(progress, entriesToDelete)).commitBatchesIndependently().process();
						return true;
					});
				}));
	}

	// Entries marked for deletion are collected here and removed after the update pass.
	private ValuePropagator<Optional<E>> propagate(final Progress progress, final List<E> entriesToDelete) {
		// Returning true means the statement was populated for the update batch. Returning false
		// skips the row. An empty result counts as done with no update. A flagged entry is not
		// counted here; it is counted in deleteEntries, or never if no delete statement exists.
		return (statement, entry) -> {
			if (entry.isPresent()) {
				if (entry.get().markedForDeletion) {
					entriesToDelete.add(entry.get());
					return false;
				} else {
					progress.incrementWorkCompleted(1);
					populateUpdateStatement(statement, entry.get());
					return true;
				}
			} else {
				progress.incrementWorkCompleted(1);
				return false;
			}
		};
	}

	private void deleteEntries(Connection c, SqlStorageServiceMigratorStatements statements, Progress progress,
			List<E> entriesToDelete) {
		// With no delete statement, the collected entries are simply dropped.
		if (statements.delete().isPresent()) {
			// Each entry prepares and executes its own statement, so deletes are not batched.
			entriesToDelete.forEach(entry -> prepareStatement(c, statements.delete().get(), statement -> {
				progress.incrementWorkCompleted(1);
				populateDeleteStatement(statement, entry);
				statement.executeUpdate();
				return true;
			}));
		}
	}

}
