/*
 * Stores and looks up the mapping from a migrated artifact handle to the handle it came from, in
 * MIGRATION_ARTIFACT_HANDLES. Rows are keyed by the key that ArtifactHandleKeySerializer builds
 * from the migrated handle, and both handles are kept in serialized form. Each public method runs
 * as one named, metered operation on the SqlOperationExecutor. Store reads any existing row on the
 * same connection before inserting, so storing the same pair again is accepted while a conflicting
 * pair is rejected.
 */
package com.selvovo.internal.hub.migration.sql;

import static com.selvovo.metrics.MetricsName.name;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.migration.MigrationArtifactHandlesStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlMigrationArtifactHandlesStorageService implements MigrationArtifactHandlesStorageService {

	/**
	 * Metric names derive from the statements class, and each operation adds its own suffix.
	 */
	private static final MetricsName METRICS_BASE = name(SqlMigrationArtifactHandlesStorageStatements.class);
	private static final MetricsName METRICS_INSERT = name(METRICS_BASE, "insert");
	private static final MetricsName METRICS_RETRIEVE = name(METRICS_BASE, "retrieve");
	private static final MetricsName METRICS_DELETE = name(METRICS_BASE, "delete");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlMigrationArtifactHandlesStorageStatements statements;
	private final ArtifactHandleSerializer handleSerializer;
	private final ArtifactHandleKeySerializer handleKeySerializer;

	@Inject
	SqlMigrationArtifactHandlesStorageService(SqlOperationExecutor sqlExecutor,
			SqlMigrationArtifactHandlesStorageStatements statements, ArtifactHandleSerializer handleSerializer,
			ArtifactHandleKeySerializer handleKeySerializer) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.handleSerializer = handleSerializer;
		this.handleKeySerializer = handleKeySerializer;
	}

	@Override
	public void store(ArtifactHandle migratedHandle, ArtifactHandle originalHandle) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_INSERT, connectionObject -> {
			Connection connection = connectionObject;
			// Storing the same pair again returns false without inserting; a different original
			// handle under the same key throws DuplicateEntityException from checkHandle.
			if (isAlreadyStored(migratedHandle, originalHandle, connection)) {
				return false;
			}

			// Parameters are bound in the order of the insert's column list: key, serialized
			// migrated handle, serialized original handle.
			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, handleKeySerializer.createKey(migratedHandle));
					statement.setString(2, handleSerializer.serialize(migratedHandle));
					statement.setString(3, handleSerializer.serialize(originalHandle));

					// The update count is ignored; reaching this point without an exception counts
					// as stored.
					statement.executeUpdate();

					return true;
				}
			}.perform();
		}));
	}

	@Override
	public Optional<ArtifactHandle> retrieve(ArtifactHandle migratedHandle) {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_RETRIEVE, connectionObject -> {
			Connection connection = connectionObject;
			return retrieveOriginalHandle(migratedHandle, connection);
		}));
	}

	@Override
	public void deleteAll() {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_DELETE, connectionObject -> {
			Connection connection = connectionObject;

			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.executeUpdate();
					return true;
				}

			}.perform();
		}));
	}

	/**
	 * Shared by retrieve and the duplicate check, so both use the same key lookup on the caller's
	 * connection. The Optional of the deserialized ORIGINAL_ARTIFACT_HANDLE comes from
	 * SingleValueSqlPreparedStatement.
	 */
	private Optional<ArtifactHandle> retrieveOriginalHandle(ArtifactHandle migratedHandle, Connection connection) {
		return new SingleValueSqlPreparedStatement<ArtifactHandle>(connection, statements.select()) {
			@Override
			protected Optional<ArtifactHandle> perform(PreparedStatement statement) throws SQLException {
				// The key must be bound before super.perform runs the query, which is why perform
				// is overridden here.
				statement.setString(1, handleKeySerializer.createKey(migratedHandle));

				return super.perform(statement);
			}

			@Override
			protected ArtifactHandle createValue(ResultSet resultSet) throws SQLException {
				return handleSerializer.deserialize(resultSet.getString(1));
			}
		}.perform();
	}

	private boolean isAlreadyStored(ArtifactHandle migratedHandle, ArtifactHandle originalHandle, Connection connection) {
		Optional<ArtifactHandle> storedHandle = retrieveOriginalHandle(migratedHandle, connection);
		// No stored row means the pair is not yet stored. Otherwise the stored original must equal
		// the given one, or the call fails.
		return storedHandle.isPresent() ? checkHandle(originalHandle, storedHandle.get()) : false;
	}

	private boolean checkHandle(ArtifactHandle originalHandleToStore, ArtifactHandle storedOriginalHandle) {
		// Example: migrated handle M is stored with original A; a later store(M, B), with B not
		// equal to A, throws here rather than overwriting the row.
		if (!originalHandleToStore.equals(storedOriginalHandle)) {
			throw new DuplicateEntityException(
					"An entry already exists for the migrated handle, corresponding to a different original handle.");
		}

		return true;
	}
}
