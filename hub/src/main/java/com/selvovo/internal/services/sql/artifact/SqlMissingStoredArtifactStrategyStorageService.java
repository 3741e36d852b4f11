/*
 * Records, for each integration and artifact handle, whether a missing stored artifact should be
 * retrieved, encoding RETRIEVE as a row tied to an artifact reference id and TREAT_AS_NEW as the
 * absence of such a row. store sends RETRIEVE to insert after obtaining the reference id from the
 * artifact reference store, and sends TREAT_AS_NEW to delete by integration id and serialized
 * handle key. isRetrieveStrategy counts matching rows through the same key pair. Each SQL step
 * runs through the shared executor under its own metrics name, with statement text taken from the
 * injected statements object.
 */
package com.selvovo.internal.services.sql.artifact;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlExceptions;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.state.transfer.imports.MissingStoredArtifactStrategyStorageService;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlMissingStoredArtifactStrategyStorageService implements MissingStoredArtifactStrategyStorageService {

	/**
	 * Metric names nest under the class name, so insert, delete and count are measured as separate
	 * children of one base name.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlMissingStoredArtifactStrategyStorageService.class);
	private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
	private static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_METRICS_NAME, "delete");
	private static final MetricsName METRICS_NAME_COUNT = MetricsName.name(BASE_METRICS_NAME, "count");
	private final CacheKeySerializer cacheKeySerializer;
	private final SqlOperationExecutor sqlExecutor;
	private final SqlMissingStoredArtifactStrategyStorageStatements statements;
	private final SqlArtifactReferenceStorageService artifactReferenceStorageService;

	{
		// Set in an instance initializer, which runs before the constructor body, so the
		// serializer is available whenever a public method is called.
		this.cacheKeySerializer = CacheKeySerializer.instance();
	}

	@Inject
	public SqlMissingStoredArtifactStrategyStorageService(SqlOperationExecutor sqlExecutor,
			SqlMissingStoredArtifactStrategyStorageStatements statements,
			SqlArtifactReferenceStorageService artifactReferenceStorageService) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.artifactReferenceStorageService = artifactReferenceStorageService;
	}

	@Override
	public void store(final Integration integration, final ArtifactHandle artifactHandle,
			final MissingStoredArtifactStrategy strategy) {
		Preconditions.checkNotNull(integration, "Must provide an integration");
		Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle");
		Preconditions.checkNotNull(strategy, "Must provide a strategy");
		// The serialized handle key must match what the artifact reference store saves, because
		// delete and count locate rows by comparing against it.
		final String serializedHandleKey = cacheKeySerializer.serialize(CacheKey.create(artifactHandle));
		// A null strategy never reaches this switch because of the check above.
		switch (strategy) {
		// RETRIEVE may create the artifact reference first so the strategy row can point to its
		// id.
		case RETRIEVE:
			final String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(integration.getId(),
					artifactHandle);
			insert(artifactReferenceId);
			break;
		// TREAT_AS_NEW is stored as the absence of a row, so it only deletes; no reference is
		// created.
		case TREAT_AS_NEW:
			delete(integration.getId(), serializedHandleKey);
			break;
		// Any strategy constant other than the two handled ones fails loudly here instead of being
		// silently ignored.
		default:
			throw new UnsupportedOperationException(MessageFormat.format("Unknown MissingStoredArtifactStrategy {0}",
					strategy));
		}
	}

	@Override
	public boolean isRetrieveStrategy(final Integration integration, final ArtifactHandle artifactHandle) {
		Preconditions.checkNotNull(integration, "Must provide an integration");
		Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle");
		final String serializedHandleKey = cacheKeySerializer.serialize(CacheKey.create(artifactHandle));
		// Any matching row means RETRIEVE; no row means the handle is treated as new.
		return isPresent(integration.getId(), serializedHandleKey);
	}

	private void insert(final String artifactReferenceId) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, (connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// The insert binds one parameter, the reference id, while delete and count
					// bind the integration id first and the serialized handle key second, so each
					// statement's placeholders must follow those orders.
					statement.setString(1, artifactReferenceId);
					// Storing RETRIEVE twice is idempotent: a uniqueness violation from an
					// existing row is swallowed, other SQL errors still propagate.
					try {
						statement.executeUpdate();
					} catch (final SQLException e) {
						// Key may exist
						if (!SqlExceptions.isIntegrityConstraintViolation(e)) {
							throw e;
						}
						// an entry already stored for this reference counts as success
					}

					// The returned value carries no information; both a fresh insert and a
					// swallowed duplicate give true.
					return true;
				}

			}.perform();
		}));
	}

	private void delete(final String integrationId, final String serializedHandleKey) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE, (connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					// Rows are matched by integration id plus serialized handle key, not by
					// reference id, so removing a strategy needs no reference lookup or creation.
					statement.setString(1, integrationId);
					statement.setString(2, serializedHandleKey);
					// Deleting when no row exists affects nothing and still succeeds.
					statement.executeUpdate();
					return true;
				}

			}.perform();
		}));
	}

	private boolean isPresent(final String integrationId, final String serializedHandleKey) {
		// The count is turned into a yes/no answer: a count of 1 gives true, a count of 0 gives
		// false, and an empty result becomes 0 through orElse and also gives false.
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_COUNT, (connection) -> {
			return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count()) {

				@Override
				protected Optional<Integer> perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, integrationId);
					statement.setString(2, serializedHandleKey);
					// Parameters are bound before delegating, because the parent perform executes
					// the query and builds the single value through createValue.
					return super.perform(statement);
				}

				@Override
				protected Integer createValue(ResultSet resultSet) throws SQLException {
					// Reads the count from the first column of the result row.
					return resultSet.getInt(1);
				}

			}.perform();

		})).orElse(0) > 0;
	}

}
