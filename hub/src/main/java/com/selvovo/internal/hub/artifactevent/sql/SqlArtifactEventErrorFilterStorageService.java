/*
 * Stores error filters in SQL and reads them back; each filter names an artifact handle and
 * possibly an associated handle, and both are kept as reference ids obtained from the artifact
 * reference storage service. Equivalence is decided by hashes of integration id, reference id and
 * truncated error message. store first searches by those hashes, then either inserts, fills in a
 * missing associated handle, or rejects a duplicate. Every read maps rows through toEntry, so all
 * select statements must return the same column order. removeHandleReferences runs three
 * statements in a fixed order inside one executed operation.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventErrorFilterStorageService implements ArtifactEventErrorFilterStorageService {

	/**
	 * Each operation reports under its own name beneath this base name, so a new operation needs
	 * its own constant.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName
			.name(SqlArtifactEventErrorFilterStorageService.class);
	private static final MetricsName METRICS_NAME_STORE = MetricsName.name(BASE_METRICS_NAME, "store");
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_LIST_BY_INTEGRATION_AND_HANDLE = MetricsName.name(BASE_METRICS_NAME,
			"list-by-integration-and-handle");
	private static final MetricsName METRICS_NAME_UPDATE_ASSOCIATED_HANDLE = MetricsName.name(BASE_METRICS_NAME,
			"update-associated-handle");
	private static final MetricsName METRICS_NAME_SELECT_BY_HASHES = MetricsName.name(BASE_METRICS_NAME,
			"select-by-hashes");
	private static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_METRICS_NAME, "delete");
	private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_METRICS_NAME, "retrieve");
	private static final MetricsName METRICS_NAME_REMOVE_HANDLE_REFERENCES = MetricsName.name(BASE_METRICS_NAME,
			"remove-handle-references");

	/**
	 * Used only to build the serialized cache key that the handle lookup compares against.
	 */
	private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
	private final SqlOperationExecutor sqlOperationExecutor;
	private final SqlArtifactEventErrorFilterStorageStatements statements;
	private final ArtifactHandleSerializer artifactHandleSerializer;
	private final SqlStringLengthService stringLengthService;
	private final SqlArtifactEventHashingService artifactEventHashingService;
	private final SqlArtifactReferenceStorageService artifactReferenceStorageService;

	@Inject
	public SqlArtifactEventErrorFilterStorageService(
			SqlOperationExecutor sqlOperationExecutor,
			SqlArtifactEventErrorFilterStorageStatements statements,
			ArtifactHandleSerializer artifactHandleSerializer,
			SqlStringLengthService stringLengthService,
			SqlArtifactEventHashingService artifactEventHashingService,
			SqlArtifactReferenceStorageService artifactReferenceStorageService) {
		// Null dependencies fail here at construction instead of at the first query.
		this.sqlOperationExecutor = checkNotNull(sqlOperationExecutor);
		this.statements = checkNotNull(statements);
		this.artifactHandleSerializer = checkNotNull(artifactHandleSerializer);
		this.stringLengthService = checkNotNull(stringLengthService);
		this.artifactEventHashingService = checkNotNull(artifactEventHashingService);
		this.artifactReferenceStorageService = checkNotNull(artifactReferenceStorageService);
	}

	@Override
	public void store(ArtifactEventErrorFilterEntry filter) {
		checkNotNull(filter, "must provide filter");

		// Reference ids are resolved before the lookup because the equivalence hashes are computed
		// from them, not from the handles.
		String refId = getReferenceId(filter.getIntegrationId(), filter.getArtifactHandle());
		String assocRefId = null;
		if (filter.getAssociatedHandle().isPresent()) {
			assocRefId = getReferenceId(filter.getIntegrationId(), filter.getAssociatedHandle().get());
		}

		Optional<ArtifactEventErrorFilterEntry> existingFilter = findEquivalentFilterWithAssociatedHandlePossiblyMissing(
				filter, refId, assocRefId);
		if (existingFilter.isPresent()) {
			// A match is a duplicate unless it lacks an associated handle that the new filter
			// supplies; only then is the match completed instead of rejected.
			if (existingFilter.get().getAssociatedHandle().isPresent() || !filter.getAssociatedHandle().isPresent()) {
				throw new DuplicateEntityException("Equivalent filter already exists in the store");
			} else {
				// The match may have come through either hash. Example: existing filter (A, none);
				// new (A, B) matches on A, so B is added; new (B, A) matches because its
				// associated hash equals A's, so B, the new main handle, is added.
				ArtifactHandle handle = filter.getArtifactHandle()
						.equals(existingFilter.get().getArtifactHandle()) ? filter.getAssociatedHandle().get()
						: filter.getArtifactHandle();
				updateAssociatedHandle(handle, existingFilter.get());
			}
		} else {
			create(filter);
		}
	}

	@Override
	public List<ArtifactEventErrorFilterEntry> list() {
		// Returns the executor's list as produced, unlike listByIntegrationAndHandle, which copies
		// it into an immutable list.
		return sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, connection -> {
			return new MultiValueSqlPreparedStatement<ArtifactEventErrorFilterEntry>(connection, statements.select()) {

				@Override
				protected ArtifactEventErrorFilterEntry createValue(ResultSet resultSet) throws SQLException {
					return toEntry(resultSet);
				}

			}.perform();
		}));
	}

	@Override
	public List<ArtifactEventErrorFilterEntry> listByIntegrationAndHandle(final ArtifactHandle handle,
			final String integrationId) {
		checkNotNull(handle, "must provide handle");
		checkNotNull(integrationId, "must provide integrationId");

		return ImmutableList.copyOf(listStorageEntriesByIntegrationAndHandle(handle, integrationId));
	}

	/**
	 * Protected so subclasses can reuse the raw query; it repeats the null checks because it can
	 * be called without going through the public method.
	 */
	protected List<ArtifactEventErrorFilterEntry> listStorageEntriesByIntegrationAndHandle(final ArtifactHandle handle,
			final String integrationId) {
		checkNotNull(handle, "must provide handle");
		checkNotNull(integrationId, "must provide integrationId");

		return sqlOperationExecutor.execute(NamedSqlOperation
				.create(METRICS_NAME_LIST_BY_INTEGRATION_AND_HANDLE, connection -> {
					return new MultiValueSqlPreparedStatement<ArtifactEventErrorFilterEntry>(connection,
							statements.selectByIntegrationIdAndHandle()) {

						@Override
						protected void bindParameters(PreparedStatement statement) throws SQLException {
							// The same serialized key fills the first two placeholders and the
							// integration id the third.
							String serializedArtifactHandleKey = toSerializedCacheKey(handle);
							statement.setString(1, serializedArtifactHandleKey);
							statement.setString(2, serializedArtifactHandleKey);
							statement.setString(3, integrationId);
						}

						@Override
						protected ArtifactEventErrorFilterEntry createValue(ResultSet resultSet) throws SQLException {
							return toEntry(resultSet);
						}
					}.perform();
				}));
	}

	@Override
	public void delete(String id) {
		checkNotNull(id, "must provide filter id");
		sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, id);
					final int rowsDeleted = statement.executeUpdate();
					// An update count of zero means no row had this id, and it is reported as
					// NotFoundException instead of being ignored.
					if (rowsDeleted < 1) {
						throw new NotFoundException(
								MessageFormat.format("No filter with id \"{0}\" exists within the store", id));
					}
					return true;
				}

			}.perform();
		}));
	}

	@Override
	public ArtifactEventErrorFilterEntry retrieve(String filterId) throws NotFoundException {
		checkNotNull(filterId, "must provide a filter Id");
		// An empty lookup result becomes NotFoundException; retrieveEntry itself returns an empty
		// Optional.
		return retrieveEntry(filterId)
				.orElseThrow(() -> new NotFoundException(
						MessageFormat.format("No filter with id \"{0}\" exists within the store", filterId)));
	}

	private Optional<ArtifactEventErrorFilterEntry> retrieveEntry(String filterId) throws NotFoundException {
		checkNotNull(filterId, "must provide a filter Id");

		return sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, (connection) -> {
			return new SingleValueSqlPreparedStatement<ArtifactEventErrorFilterEntry>(connection,
					statements.selectById()) {

				@Override
				protected void bindParameters(PreparedStatement statement) throws SQLException {
					statement.setString(1, filterId);
				}

				@Override
				protected ArtifactEventErrorFilterEntry createValue(ResultSet resultSet) throws SQLException {
					return toEntry(resultSet);
				}
			}.perform();
		}));
	}

	@Override
	public void removeHandleReferences(ArtifactHandle handle, String integrationId) {
		checkNotNull(handle, "must provide handle");
		checkNotNull(integrationId, "must provide integration id");
		// Resolved before the operation so that all three statements below compare against the
		// same reference id.
		final String artifactReferenceId = getReferenceId(integrationId, handle);

		sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_HANDLE_REFERENCES, (connection) -> {
			// Order matters: both updates run before the delete, so the delete only sees rows in
			// the state the two updates leave them.
			updateEntriesThatReferenceArtifactRefIdAsAssociatedRefId(connection, artifactReferenceId);
			updateEntriesWithTwoReferenceIdsToRemoveMainReferenceId(connection, artifactReferenceId);
			deleteEntriesThatOnlyReferenceArtifactReference(connection, artifactReferenceId);
			return true;
		}));
	}

	private void deleteEntriesThatOnlyReferenceArtifactReference(Connection connection, String artifactReferenceId) {
		new SqlPreparedStatement<Boolean>(connection, statements.deleteWhereEntryHasOneReference()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, artifactReferenceId);
				statement.executeUpdate();
				return true;
			};
		}.perform();
	}

	private void updateEntriesThatReferenceArtifactRefIdAsAssociatedRefId(Connection connection,
			String artifactReferenceId) {
		new SqlPreparedStatement<Boolean>(connection, statements.removeAssociatedReference()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// The first two placeholders are set to null and the third carries the reference
				// id being removed.
				statement.setString(1, null);
				statement.setString(2, null);
				statement.setString(3, artifactReferenceId);
				statement.executeUpdate();
				return true;
			};
		}.perform();
	}

	private void updateEntriesWithTwoReferenceIdsToRemoveMainReferenceId(Connection connection, String mainReferenceId) {
		new SqlPreparedStatement<Boolean>(connection, statements.updateEntriesWithTwoReferencesToRemoveMainReference()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// Same binding shape as the associated-reference update: two nulls, then the
				// reference id.
				statement.setString(1, null);
				statement.setString(2, null);
				statement.setString(3, mainReferenceId);
				statement.executeUpdate();
				return true;
			};
		}.perform();
	}

	private String getReferenceId(String integrationId, ArtifactHandle handle) {
		return this.artifactReferenceStorageService.getOrCreateId(integrationId, handle);
	}

	/**
	 * Reference ids are resolved again here, so create does not depend on values computed in
	 * store.
	 */
	private void create(ArtifactEventErrorFilterEntry filter) {
		final String artifactReferenceId = getReferenceId(filter.getIntegrationId(), filter.getArtifactHandle());
		final String associatedArtifactReferenceId = filter.getAssociatedHandle()
				.map(associatedHandle -> getReferenceId(filter.getIntegrationId(), associatedHandle)).orElse(null);

		// The message is truncated before hashing, as in the equivalence lookup, so stored hashes
		// and lookup hashes are built from the same text.
		final String errorMessage = this.stringLengthService.truncate(filter.getErrorMessage());
		final String hashCodeForArtifactHandle = computeHashCode(artifactReferenceId, filter.getIntegrationId(),
				errorMessage);
		// Null when the filter has no associated handle, since computeHashCode returns null for a
		// null reference id.
		final String hashCodeforAssociatedHandle = computeHashCode(associatedArtifactReferenceId,
				filter.getIntegrationId(), errorMessage);

		sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_STORE, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					int param = 1;
					// Bind order: id, reference id, associated reference id, message, main hash,
					// associated hash, truncated search text.
					statement.setString(param++, filter.getId());
					statement.setString(param++, artifactReferenceId);
					setStringForStatement(param++, associatedArtifactReferenceId, statement);
					statement.setString(param++, errorMessage);
					statement.setString(param++, hashCodeForArtifactHandle);
					setStringForStatement(param++, hashCodeforAssociatedHandle, statement);
					statement.setString(param++, stringLengthService.truncate(filter.getSearchText()));
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	/**
	 * A null value is bound as a typed SQL NULL of VARCHAR instead of a null string.
	 */
	private void setStringForStatement(int index, @Nullable String value, PreparedStatement statement)
			throws SQLException {
		if (value == null) {
			statement.setNull(index, Types.VARCHAR);
		} else {
			statement.setString(index, value);
		}
	}

	/**
	 * Writes the new associated reference, a hash recomputed from it, and the existing search
	 * text, keyed by the stored filter's id.
	 */
	private void updateAssociatedHandle(ArtifactHandle associatedHandle,
			ArtifactEventErrorFilterEntry filterToUpdate) {

		String referenceId = getReferenceId(filterToUpdate.getIntegrationId(), associatedHandle);
		// The hash pairs the stored filter's integration id and error message with the new
		// reference id, matching how create hashes the associated side.
		String hashCode = artifactEventHashingService.hash(
				filterToUpdate.getIntegrationId(), Optional.of(referenceId), Optional.of(filterToUpdate.getErrorMessage()));

		sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE_ASSOCIATED_HANDLE,
				connection -> new SqlPreparedStatement<Boolean>(connection, statements.updateAssociatedReference()) {
					@Override
					protected Boolean perform(PreparedStatement statement) throws SQLException {
						int param = 1;
						statement.setString(param++, referenceId);
						statement.setString(param++, hashCode);
						statement.setString(param++, stringLengthService.truncate(filterToUpdate.getSearchText()));
						statement.setString(param++, filterToUpdate.getId());

						statement.executeUpdate();
						return true;
					};
				}.perform()));
	}

	private Optional<ArtifactEventErrorFilterEntry> findEquivalentFilterWithAssociatedHandlePossiblyMissing(
			ArtifactEventErrorFilterEntry entry, String referenceId, @Nullable String associatedReferenceId) {

		// Truncated like in create so these hashes can equal hashes already stored.
		final String errorMessage = this.stringLengthService.truncate(entry.getErrorMessage());
		return sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_SELECT_BY_HASHES, connection -> {
			return new SingleValueSqlPreparedStatement<ArtifactEventErrorFilterEntry>(connection,
					statements.selectByHashes()) {
				@Override
				protected void bindParameters(PreparedStatement statement) throws SQLException {
					final String hashCodeForArtifactReference = computeHashCode(referenceId, entry.getIntegrationId(),
							errorMessage);
					final String hashCodeforAssociatedArtifactReference = computeHashCode(associatedReferenceId,
							entry.getIntegrationId(), errorMessage);
					// The hashes are bound as main then associated, and again as associated then
					// main.
					statement.setString(1, hashCodeForArtifactReference);
					statement.setString(2, hashCodeforAssociatedArtifactReference);
					statement.setString(3, hashCodeforAssociatedArtifactReference);
					statement.setString(4, hashCodeForArtifactReference);
				}

				@Override
				protected ArtifactEventErrorFilterEntry createValue(ResultSet resultSet) throws SQLException {
					return toEntry(resultSet);
				}
			}.perform();
		}));
	}

	/**
	 * Columns are read in fixed order: id, integration id, handle, associated handle, message,
	 * search text; the constructor takes handle before integration id.
	 */
	private ArtifactEventErrorFilterEntry toEntry(ResultSet resultSet) throws SQLException {
		int param = 1;
		String id = resultSet.getString(param++);
		String integrationId = resultSet.getString(param++);
		ArtifactHandle handle = artifactHandleSerializer.deserialize(resultSet.getString(param++));
		// A null associated column yields an empty Optional instead of a deserialization call.
		Optional<ArtifactHandle> associatedHandle = Optional.ofNullable(resultSet.getString(param++))
				.map(artifactHandleSerializer::deserialize);
		String errorMessage = resultSet.getString(param++);
		String searchText = resultSet.getString(param++);

		return new ArtifactEventErrorFilterEntry(id, handle, associatedHandle, integrationId, errorMessage, searchText);
	}

	private String toSerializedCacheKey(ArtifactHandle handle) {
		// The handle is wrapped in a cache key before serializing, so the query compares
		// serialized cache keys, not serialized handles.
		return cacheKeySerializer.serialize(CacheKey.create(handle));
	}

	@Nullable
	private String computeHashCode(@Nullable String artifactReferenceId, String integrationId, String errorMessage) {
		if (artifactReferenceId != null) {
			return artifactEventHashingService.hash(integrationId, Optional.ofNullable(artifactReferenceId),
					Optional.of(errorMessage));
		} else {
			return null;
		}
	}

}
