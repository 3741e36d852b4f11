/*
 * Stores and reads artifact search results in a SQL table for one search scope, which it reduces
 * to a single hash of the scope's repository handle and search entity in the constructor. Every
 * statement binds that hash, so each instance only touches rows of its own scope, and a row within
 * the scope is identified by its formatted id. Store stamps the current time and runs an insert
 * and an update through the upsert shim; findMostRecent and lookup read one row back; expire
 * deletes the scope's rows. Handles and revisions travel as strings through the two serializers.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.types.RevisionSerializer;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCache;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlUpsertShimOperation;
import com.selvovo.hub.sql.hashing.EntityIndexHasher;
import com.selvovo.hub.sql.statement.PotentialDuplicateInsertPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Optional;

class SqlArtifactSearchResultCache implements ArtifactSearchResultCache {
	private final long searchScopeHash;
	private final SqlOperationExecutor sqlExecutor;
	private final ArtifactSearchResultSqlStatements statements;
	private final SqlArtifactSearchResultMetrics metrics;
	private final ArtifactHandleSerializer artifactHandleSerializer;
	private final RevisionSerializer revisionSerializer;

	SqlArtifactSearchResultCache(ArtifactSearchResultScope searchScope, SqlOperationExecutor sqlExecutor,
			EntityIndexHasher hasher, ConnectorRegistry connectorRegistry, ArtifactSearchResultSqlStatements statements,
			SqlArtifactSearchResultMetrics metrics) {
		// Computed once, so later changes to the scope object do not change which rows this
		// instance addresses.
		this.searchScopeHash = hasher.hashRepositoryEntity(searchScope.repositoryHandle(), searchScope.searchEntity());
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.metrics = metrics;
		this.artifactHandleSerializer = ArtifactHandleSerializer.instance(connectorRegistry);
		this.revisionSerializer = RevisionSerializer.instance();
	}

	@Override
	public void store(ArtifactSearchResult searchResult) {
		Preconditions.checkNotNull(searchResult, "Must provide searchResult");
		// One timestamp is taken before the upsert so the insert and update paths write the same
		// DETECTED value, in epoch milliseconds.
		long timeDetected = Instant.now().toEpochMilli();

		// Both lambdas bind identical parameters, so whichever path the shim takes leaves the same
		// row contents.
		SqlUpsertShimOperation.performWith(sqlExecutor)
				.insertWithStatement(metrics.forInsert(), c -> createInsertStatement(c, searchResult, timeDetected))
				.updateWithStatement(metrics.forUpdate(), c -> createUpdateStatement(c, searchResult, timeDetected))
				.performUpsert();
	}

	@Override
	public Optional<ArtifactSearchResult> findMostRecent() {
		return sqlExecutor.execute(NamedSqlOperation.create(metrics.forSelectLastDetected(),
				c -> new SingleValueSqlPreparedStatement<ArtifactSearchResult>(c, statements.selectLastDetected()) {
					@Override
					protected void bindParameters(PreparedStatement ps) throws SQLException {
						ps.setLong(1, searchScopeHash);
					}

					@Override
					protected ArtifactSearchResult createValue(ResultSet rs) throws SQLException {
						// Column positions follow SEARCH_RESULT_FIELDS: handle, formatted id,
						// revision; the lookup mapping below reads the same order.
						ArtifactHandle handle = deserializeArtifactHandle(rs.getString(1));
						String formattedId = rs.getString(2);
						Revision revision = deserializeRevision(rs.getString(3));

						return ArtifactSearchResult.create(handle, formattedId, revision);
					}
				}.perform()));
	}

	@Override
	public Optional<ArtifactSearchResult> lookup(String formattedIdString) {
		// Null or empty ids fail with IllegalArgumentException before any SQL runs.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(formattedIdString),
				"Must provide non-null, non-empty formattedIdString");

		return sqlExecutor.execute(NamedSqlOperation.create(metrics.forLookup(), c -> new
				SingleValueSqlPreparedStatement<ArtifactSearchResult>(c, statements.selectByFormattedId()) {
					@Override
					protected void bindParameters(PreparedStatement ps) throws SQLException {
						// Order matches the WHERE clause of selectByFormattedId: scope hash first,
						// then formatted id.
						ps.setLong(1, searchScopeHash);
						ps.setString(2, formattedIdString);
					}

					@Override
					protected ArtifactSearchResult createValue(ResultSet rs) throws SQLException {
						ArtifactHandle handle = deserializeArtifactHandle(rs.getString(1));
						String formattedId = rs.getString(2);
						Revision revision = deserializeRevision(rs.getString(3));

						return ArtifactSearchResult.create(handle, formattedId, revision);
					}
				}.perform()));
	}

	@Override
	public void expire() {
		sqlExecutor.execute(
				NamedSqlOperation.create(metrics.forExpire(), c -> new SqlPreparedStatement<Boolean>(c, statements.deleteAll()) {
					@Override
					protected Boolean perform(PreparedStatement ps) throws SQLException {
						// Deletes every row of this scope, not a single entry; TRUE is returned
						// whatever the row count, including zero.
						ps.setLong(1, searchScopeHash);
						ps.execute();
						return Boolean.TRUE;
					}
				}.perform()));
	}

	private SqlPreparedStatement<Boolean> createUpdateStatement(Connection c, ArtifactSearchResult searchResult,
			long timeDetected) {
		return new SqlPreparedStatement<Boolean>(c, statements.update()) {

			@Override
			protected Boolean perform(PreparedStatement ps) throws SQLException {
				prepareStatementForCreateOrUpdate(searchResult, timeDetected, ps);

				// True only if a row with this scope hash and formatted id existed; zero updated
				// rows yields false.
				return ps.executeUpdate() > 0;
			}
		};
	}

	private PotentialDuplicateInsertPreparedStatement createInsertStatement(Connection c, ArtifactSearchResult searchResult, long timeDetected) {

		return new PotentialDuplicateInsertPreparedStatement(c, statements.insert()) {
			@Override
			protected void prepareStatement(PreparedStatement ps) throws SQLException {
				prepareStatementForCreateOrUpdate(searchResult, timeDetected, ps);
			}
		};
	}

	private void prepareStatementForCreateOrUpdate(ArtifactSearchResult searchResult,
			long timeDetected, PreparedStatement ps) throws SQLException {
		// One binding order serves both statements: the insert lists columns as handle, revision,
		// detected, scope hash, formatted id, and the update sets handle, revision, detected then
		// filters on scope hash and formatted id, so positions 1 to 5 line up in both.
		ps.setString(1, serializeArtifactHandle(searchResult));
		ps.setString(2, serializeRevision(searchResult));
		ps.setLong(3, timeDetected);
		ps.setLong(4, searchScopeHash);
		ps.setString(5, searchResult.getFormattedId());
	}

	private String serializeArtifactHandle(ArtifactSearchResult searchResult) {
		return artifactHandleSerializer.serialize(searchResult.getArtifactHandle());
	}

	private String serializeRevision(ArtifactSearchResult searchResult) {
		return revisionSerializer.serialize(searchResult.getRevision());
	}

	private ArtifactHandle deserializeArtifactHandle(String serializedArtifactHandle) {
		return artifactHandleSerializer.deserialize(serializedArtifactHandle);
	}

	private Revision deserializeRevision(String serializedRevision) {
		return revisionSerializer.deserialize(serializedRevision);
	}
}
