/*
 * Stores, per integration, which artifacts are joint to a source artifact, as rows of a SQL link
 * table keyed by artifact reference ids. Each handle is first mapped to a reference id through the
 * shared reference storage service, and only ids are written; reads join back to the reference
 * table and deserialize the stored handle text. Storing replaces a source's whole joint set in one
 * transaction by deleting its rows and batch-inserting the new ones. Lookups go both ways: a
 * source's joints come back as a list, and a joint's sources are streamed to a visitor that can
 * stop early.
 */
package com.selvovo.internal.hub.joint.artifacts.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.joint.artifacts.JointArtifactStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlJointArtifactStorageService implements JointArtifactStorageService {
	/**
	 * The metric names of the three operations all sit under this class-based base name.
	 */
	private static final MetricsName METRICS_BASE = MetricsName.name(SqlJointArtifactStorageService.class);
	private static final MetricsName METRICS_STORE = MetricsName.name(METRICS_BASE, "store");
	private static final MetricsName METRICS_LIST_JOINT_ARTIFACTS = MetricsName.name(METRICS_BASE, "list-joint-artifacts");
	private static final MetricsName METRICS_VISIT_SOURCE_ARTIFACTS = MetricsName.name(METRICS_BASE, "visit-source-artifacts");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlJointArtifactStorageStatements statements;
	private final SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService;
	private final ArtifactHandleSerializer artifactHandleSerializer;
	private final TransactionalExecutor transactionalExecutor;

	@Inject
	SqlJointArtifactStorageService(SqlOperationExecutor sqlExecutor, SqlJointArtifactStorageStatements statements,
			SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService,
			ArtifactHandleSerializer artifactHandleSerializer, TransactionalExecutor transactionalExecutor) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.sqlArtifactReferenceStorageService = sqlArtifactReferenceStorageService;
		this.artifactHandleSerializer = artifactHandleSerializer;
		this.transactionalExecutor = transactionalExecutor;
	}

	@Override
	public void store(final Integration integration, final ArtifactHandle sourceArtifactHandle,
			final List<ArtifactHandle> jointArtifactHandles) {
		// Ids are resolved before the transaction opens, so reference resolution is not part of
		// the delete-and-insert unit.
		final String artifactReferenceId = getArtifactReference(integration, sourceArtifactHandle);
		final List<String> jointArtifactReferenceIds = jointArtifactHandles.stream()
				.map(a -> getArtifactReference(integration, a)).collect(Collectors.toList());

		transactionalExecutor.invokeInTransaction(() -> {
			return sqlExecutor.execute(NamedSqlOperation.create(METRICS_STORE, connection -> {
				// Deleting first makes store a replace: the source's old joints are gone, and an
				// empty list leaves the source with no joints at all.
				delete(connection, artifactReferenceId);

				// Skipping the insert for an empty list avoids preparing a statement only to run
				// an empty batch.
				if (!jointArtifactReferenceIds.isEmpty()) {
					insert(connection, artifactReferenceId, jointArtifactReferenceIds);
				}

				return true;
			}));
		});
	}

	@Override
	public List<ArtifactHandle> listJointsArtifacts(final Integration integration,
			final ArtifactHandle sourceArtifactHandle) {
		final String artifactReferenceId = getArtifactReference(integration, sourceArtifactHandle);

		// The query has no ORDER BY, so handles come back in whatever order the database returns;
		// each ARTIFACT_HANDLE string is deserialized into a handle.
		return sqlExecutor
				.execute(NamedSqlOperation.create(METRICS_LIST_JOINT_ARTIFACTS,
						connection -> new MultiValueSqlPreparedStatement<ArtifactHandle>(connection,
								statements.selectJointArtifactHandles()) {

							@Override
							protected void bindParameters(PreparedStatement statement) throws SQLException {
								statement.setString(1, artifactReferenceId);
							}

							@Override
							protected ArtifactHandle createValue(ResultSet resultSet) throws SQLException {
								return artifactHandleSerializer.deserialize(resultSet.getString(1));
							}
						}.perform()));
	}

	@Override
	public void visitSourceArtifactsWithJoint(Integration integration, ArtifactHandle jointArtifactHandle,
			ArtifactHandleVisitor visitor) {
		final String jointArtifactReferenceId = getArtifactReference(integration, jointArtifactHandle);

		// The Boolean from the query callback, false when the visitor stopped early, is dropped
		// here, so callers see an early stop only through their own visitor.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_VISIT_SOURCE_ARTIFACTS,
				connection -> new SqlPreparedStatement<Boolean>(connection, statements.selectArtifactHandles()) {
					@Override
					protected Boolean perform(PreparedStatement statement) throws SQLException {
						statement.setString(1, jointArtifactReferenceId);
						return SqlStatementSupport.executeQuery(statement, resultSet -> {
							while (resultSet.next()) {
								ArtifactHandle handle = artifactHandleSerializer.deserialize(resultSet.getString(1));
								// A false from the visitor ends the walk: the statement is
								// cancelled, the loop is left and false is returned.
								if (!visitor.visit(handle)) {
									SqlStatementSupport.cancelSafely(statement);
									return false;
								}
							}
							return true;
						});
					}
				}.perform()));
	}

	/**
	 * Every public method maps handles through this, keyed by the integration id together with the
	 * handle.
	 */
	private String getArtifactReference(Integration integration, ArtifactHandle artifactHandle) {
		return sqlArtifactReferenceStorageService.getOrCreateId(integration.getId(), artifactHandle);
	}

	/**
	 * Removes every link row of the source; the update count is ignored, so a source with no rows
	 * is not an error.
	 */
	private void delete(Connection connection, final String artifactReferenceId) {
		new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, artifactReferenceId);

				statement.executeUpdate();

				return true;
			}
		}.perform();
	}

	/**
	 * One prepared statement is reused: the source id stays bound in parameter 1 while parameter 2
	 * changes for each row.
	 */
	private void insert(Connection connection, final String artifactReferenceId,
			final List<String> jointArtifactReferenceIds) {
		new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, artifactReferenceId);

				// The flush runs before the current row is added, so with 450 ids batches go out
				// at i=199 (rows 0 to 198) and i=399 (rows 199 to 398).
				for (int i = 0; i < jointArtifactReferenceIds.size(); i++) {
					// flush the pending batch every 200 rows
					if ((i + 1) % 200 == 0) {
						statement.executeBatch();
					}

					// Each list entry becomes its own row, duplicates included, since nothing is
					// filtered.
					String jointArtifactReferenceId = jointArtifactReferenceIds.get(i);

					statement.setString(2, jointArtifactReferenceId);
					statement.addBatch();
				}

				// Sends the rows left after the last periodic flush, such as rows 399 to 449 for
				// 450 ids; with fewer than 200 ids this is the only batch.
				statement.executeBatch();

				return true;
			}
		}.perform();
	}
}
