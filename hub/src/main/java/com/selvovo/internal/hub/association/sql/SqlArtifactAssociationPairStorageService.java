/*
 * Persists artifact association pairs as database rows and reads them back. Each row gets a random
 * UUID id, timestamps, an orphan flag and search text built from both artifacts, and updates find
 * a row by the two artifact reference ids. Reads run SQL text from
 * SqlArtifactAssociationPairStorageStatements, with parameters bound by position in
 * setStatementWithFilter. Each listed row is then enriched with its integration, both stored
 * artifacts and the owning collection and partition. Public operations run their SQL through
 * SqlOperationExecutor under a metrics name, while create, createWithArtifacts and delete use the
 * caller's connection, so the caller controls their transaction.
 */
package com.selvovo.internal.hub.association.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifact.StoredArtifactElementHandleProvider;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.association.ArtifactAssociationPairState;
import com.selvovo.hub.association.ArtifactAssociationPairStorageService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.sql.ArtifactSearchTextService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.serialization.StringCompressionService;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Implementation of {@link ArtifactAssociationPairStorageService} that stores artifact association pairs in the
 * database.
 */
@Component
class SqlArtifactAssociationPairStorageService implements ArtifactAssociationPairStorageService {
	/**
	 * Every executor call is tagged with one of these names so timings are reported per operation;
	 * listPairState reuses the list name.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactAssociationPairStorageService.class);
	private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");
	private static final MetricsName METRICS_NAME_COUNT = MetricsName.name(BASE_METRICS_NAME, "count");
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_DELETE_BY_INTEGRATION = MetricsName.name(BASE_METRICS_NAME, "deleteByIntegration");
	private static final MetricsName METRICS_NAME_DELETE_ALL = MetricsName.name(BASE_METRICS_NAME, "deleteAll");
	private static final MetricsName METRICS_NAME_DELETE_SELECTED = MetricsName.name(BASE_METRICS_NAME, "deletedSelected");

	private final SqlOperationExecutor sqlExecutor;
	/**
	 * Source of every SQL string used here; parameters are bound by position, so each string's
	 * placeholder order must match the binding code in this class.
	 */
	private final SqlArtifactAssociationPairStorageStatements statements;
	private final ArtifactSearchTextService artifactSearchTextService;
	private final SqlArtifactReferenceStorageService artifactReferenceStorageService;
	private final ArtifactHandleSerializer handleSerializer;
	private final IntegrationService integrationService;
	private final ArtifactStorageService artifactStorageService;
	private final StoredArtifactElementHandleProvider storedArtifactElementHandleProvider;
	private final RepositoryCollectionService collectionService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	/**
	 * Used only on the export path, where each serialized value is read from a pair of columns, a
	 * string column and a second column, rather than one.
	 */
	private final DualColumnStringStorage dualColumnStringStorage;
	/**
	 * Applied to each export value returned by dualColumnStringStorage before it is handed out.
	 */
	private final StringCompressionService compressionService;

	@Inject
	SqlArtifactAssociationPairStorageService(//
			SqlOperationExecutor sqlExecutor, //
			SqlArtifactAssociationPairStorageStatements statements,//
			ArtifactSearchTextService artifactSearchTextService,//
			SqlArtifactReferenceStorageService artifactReferenceStorageService,//
			ArtifactHandleSerializer handleSerializer, //
			IntegrationService integrationService,//
			ArtifactStorageService artifactStorageService,//
			StoredArtifactElementHandleProvider storedArtifactElementHandleProvider,//
			RepositoryCollectionService collectionService, //
			RepositoryCollectionArtifactService repositoryCollectionArtifactService, //
			DualColumnStringStorage dualColumnStringStorage,//
			StringCompressionService compressionService) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;
		this.artifactSearchTextService = artifactSearchTextService;
		this.artifactReferenceStorageService = artifactReferenceStorageService;
		this.handleSerializer = handleSerializer;
		this.integrationService = integrationService;
		this.artifactStorageService = artifactStorageService;
		this.storedArtifactElementHandleProvider = storedArtifactElementHandleProvider;
		this.collectionService = collectionService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.dualColumnStringStorage = dualColumnStringStorage;
		this.compressionService = compressionService;
	}

	/**
	 * Creates a row in the association pair table.
	 * 
	 * @param connection
	 *            input connection
	 * @param integration
	 *            {@link Integration}
	 * @param firstArtifactHandle
	 *            {@link ArtifactHandle}
	 * @param secondArtifactHandle
	 *            {@link ArtifactHandle}
	 * @return the id of the new pair
	 */
	String create(Connection connection, Integration integration, ArtifactHandle firstArtifactHandle,
			ArtifactHandle secondArtifactHandle) {
		// The search text comes from what storage holds for both handles in this integration,
		// joined with a single space.
		String searchText = buildSearchTextFromStorage(integration, firstArtifactHandle, secondArtifactHandle);
		return insert(connection, searchText);
	}

	/**
	 * Variant of create that builds search text from the given Artifact objects directly instead
	 * of reading storage for handles; both parts are joined with one space.
	 */
	String createWithArtifacts(Connection connection, Artifact first, Artifact second) {
		String firstSearch = artifactSearchTextService.toSearchTextFromArtifact(first);
		String secondSearch = artifactSearchTextService.toSearchTextFromArtifact(second);
		String searchText = String.join(" ", firstSearch, secondSearch);
		return insert(connection, searchText);
	}

	/**
	 * Shared by both create paths; the id is generated here, so callers get it without a second
	 * query.
	 */
	private String insert(Connection connection, String searchText) {
		return new SqlPreparedStatement<String>(connection, statements.insert()) {
			@Override
			protected String perform(PreparedStatement statement) throws SQLException {
				String pairId = UUID.randomUUID().toString();
				statement.setString(1, pairId);
				// created and last processed
				long creationTime = System.currentTimeMillis();
				// Creation and last processed times start equal; update later moves only the last
				// processed time.
				statement.setLong(2, creationTime);
				statement.setLong(3, creationTime);

				// orphanedPair
				statement.setInt(4, 0);

				statement.setString(5, searchText);

				statement.executeUpdate();
				return pairId;
			}
		}.perform();
	}

	/**
	 * Deletes pairs from the association pair table.
	 * 
	 * @param connection
	 *            input connection
	 * @param pairIds
	 *            list of pair ids to delete
	 */
	void delete(Connection connection, List<String> pairIds) {
		// The id list goes to statements.delete so it can size the placeholders; the loop then
		// binds ids at 1..n, e.g. [a, b] binds a at 1 and b at 2.
		new SqlPreparedStatement<Boolean>(connection, statements.delete(pairIds)) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				int bindIndex = 0;
				for (String id : pairIds) {
					bindIndex++;
					statement.setString(bindIndex, id);
				}
				statement.executeUpdate();
				return true;
			}
		}.perform();
	}

	@Override
	public void update(Integration integration, ArtifactHandle artifactHandle, ArtifactHandle associatedArtifactHandle) {
		String searchText = buildSearchTextFromStorage(integration, artifactHandle, associatedArtifactHandle);
		// getOrCreateId can create reference rows, so both handles always get an id; no pair row
		// is inserted here, only an existing one is rewritten.
		String artifactRefId = artifactReferenceStorageService.getOrCreateId(integration.getId(), artifactHandle);
		String assocArtifactRefId = artifactReferenceStorageService.getOrCreateId(integration.getId(),
				associatedArtifactHandle);
		update(artifactRefId, assocArtifactRefId, searchText);
	}

	private String buildSearchTextFromStorage(Integration integration, ArtifactHandle artifactHandle,
			ArtifactHandle associatedArtifactHandle) {
		String artifactSearch = artifactSearchTextService.toSearchTextFromStorage(artifactHandle, integration);
		String assocArtifactSearch = artifactSearchTextService.toSearchTextFromStorage(associatedArtifactHandle,
				integration);
		return String.join(" ", artifactSearch, assocArtifactSearch);

	}

	/**
	 * Binds the new last processed time at 1 and search text at 2, then the two reference ids at 3
	 * and 4 in the same first-then-associated order the caller passed them.
	 */
	private void update(String artifactRefId, String assocArtifactRefId, String searchText) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, (connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.update()) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					long lastProcessedTime = System.currentTimeMillis();
					statement.setLong(1, lastProcessedTime);
					statement.setString(2, searchText);
					// where
					statement.setString(3, artifactRefId);
					statement.setString(4, assocArtifactRefId);
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	@Override
	public long retrieveCounts() {
		// An empty filter makes setStatementWithFilter bind nothing, giving the unfiltered count.
		final ArtifactAssociationPairFilter emptyFilter = ArtifactAssociationPairFilter.builder().build();
		return (long) sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_COUNT, (connection) -> {
			return count(connection, emptyFilter);
		}));
	}

	/**
	 * Reads column 1 of the single result row; perform().get() requires the statement to yield a
	 * value.
	 */
	private Long count(Connection connection, final ArtifactAssociationPairFilter filter) {
		return new SingleValueSqlPreparedStatement<Long>(connection, statements.count(filter)) {
			@Override
			protected void bindParameters(PreparedStatement statement) throws SQLException {
				setStatementWithFilter(statement, filter);
			}

			@Override
			protected Long createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getLong(1);
			}

		}.perform().get();
	}

	@Override
	public Page<ArtifactAssociationPair> list(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
		// Sanity checks
		Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
		// An offset of 0 means the first row; list(0, 0, filter) throws IllegalArgumentException
		// before any connection is used.
		Preconditions.checkArgument(pageSize >= 1, "pageSize must be >= 1");
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST,
				(connection) -> {
					return list(connection, offset, pageSize, filter);
				}));

	}

	/**
	 * Count and page query share one connection and the same filter, so total covers the whole
	 * filtered set while items hold only the requested page.
	 */
	private Page<ArtifactAssociationPair> list(Connection connection, int offset, int pageSize,
			ArtifactAssociationPairFilter filter) {
		final int total = count(connection, filter).intValue();
		final List<ArtifactAssociationPair> items = retrieveAssociationPairs(connection, offset, pageSize, filter);
		return Page.create(total, offset, items);
	}

	@Override
	public Page<ArtifactAssociationPairState> listPairState(int offset, int pageSize, String integrationId) {
		// Sanity checks
		Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
		Preconditions.checkArgument(pageSize >= 1, "pageSize must be >= 1");

		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, (connection) -> {
			return listWithState(connection, offset, pageSize, integrationId);
		}));

	}

	private Page<ArtifactAssociationPairState> listWithState(Connection connection, int offset, int pageSize,
			String integrationId) {
		// Guava's ImmutableList.of rejects null, so a null integrationId throws
		// NullPointerException before the query runs.
		final ArtifactAssociationPairFilter filter = ArtifactAssociationPairFilter.builder()
				.integrationIds(ImmutableList.of(integrationId)).build();
		final int total = count(connection, filter).intValue();
		final List<ArtifactAssociationPairState> literalPairs = retrieveAssociationPairsWithState(connection, offset,
				pageSize, filter);
		return Page.create(total, offset, literalPairs);
	}

	/**
	 * Each row triggers further lookups for its integration, that integration's collections and
	 * both stored artifacts, so one page costs several service calls per pair.
	 */
	private List<ArtifactAssociationPair> retrieveAssociationPairs(Connection connection, int offset, int pageSize,
			ArtifactAssociationPairFilter filter) {
		return new MultiValueSqlPreparedStatement<ArtifactAssociationPair>(connection, statements.select(offset,
				pageSize, filter)) {
			@Override
			protected void bindParameters(PreparedStatement statement) throws SQLException {
				setStatementWithFilter(statement, filter);
			}

			@Override
			protected ArtifactAssociationPair createValue(ResultSet resultSet) throws SQLException {
				// Column 1 holds the integration id; if it is missing the Optional is empty, which
				// yields no collections, no stored artifacts, no partitions and "Not available"
				// summaries.
				Optional<Integration> integration = retrieveIntegration(resultSet);
				ArtifactHandle artifactHandle = handleSerializer.deserialize(resultSet.getString(2));
				ArtifactHandle associatedArtifactHandle = handleSerializer.deserialize(resultSet.getString(3));
				String pairId = resultSet.getString(4);
				// Columns 5 and 6 hold epoch milliseconds; 0 becomes empty through getDate.
				Optional<Date> creationTime = getDate(resultSet.getLong(5));
				Optional<Date> lastProcessedTime = getDate(resultSet.getLong(6));
				// Any non-zero flag counts as orphaned; insert always writes 0.
				boolean isOrphanedPair = resultSet.getInt(7) != 0;
				List<RepositoryCollection> collections = integration.map(i -> getCollectionsInIntegration(i)).orElse(
						ImmutableList.of());
				Optional<StoredArtifact> storedArtifact = integration.flatMap(i -> artifactStorageService
						.retrieveArtifact(i, artifactHandle));
				Optional<Map.Entry<RepositoryCollection, CollectionPartition>> collectionAndPartition1 = getRepositoryCollectionAndPartitionPair(
						collections, storedArtifact);

				Optional<StoredArtifact> associatedStoredArtifact = integration.flatMap(i -> artifactStorageService
						.retrieveArtifact(i, associatedArtifactHandle));
				Optional<Map.Entry<RepositoryCollection, CollectionPartition>> collectionAndPartition2 = getRepositoryCollectionAndPartitionPair(
						collections, associatedStoredArtifact);

				return new ArtifactAssociationPair(pairId, integration, getHandleWithSummary(artifactHandle,
						storedArtifact), collectionAndPartition1.map(x -> x.getKey()),
						collectionAndPartition1.map(Map.Entry::getValue), getHandleWithSummary(associatedArtifactHandle,
								associatedStoredArtifact), collectionAndPartition2.map(x -> x.getKey()),
						collectionAndPartition2.map(Map.Entry::getValue), creationTime, lastProcessedTime, isOrphanedPair);

			}
		}.perform();
	}

	/**
	 * Columns 1 and 2 are serialized handles; the four state values follow as column pairs 3/4,
	 * 5/6, 7/8 and 9/10, each read through extractSerializedValue.
	 */
	private List<ArtifactAssociationPairState> retrieveAssociationPairsWithState(Connection connection, int offset,
			int pageSize, final ArtifactAssociationPairFilter filter) {
		return new MultiValueSqlPreparedStatement<ArtifactAssociationPairState>(connection, statements.selectForExport(
				offset, pageSize, filter)) {
			@Override
			protected void bindParameters(PreparedStatement statement) throws SQLException {
				setStatementWithFilter(statement, filter);
			}

			@Override
			protected ArtifactAssociationPairState createValue(ResultSet resultSet) throws SQLException {
				final ArtifactHandle artifactHandle = handleSerializer.deserialize(resultSet.getString(1));
				final ArtifactHandle associatedArtifactHandle = handleSerializer.deserialize(resultSet.getString(2));
				final Optional<String> artifact = extractSerializedValue(resultSet, 3, 4);
				final Optional<String> logicalArtifact = extractSerializedValue(resultSet, 5, 6);
				final Optional<String> associatedArtifact = extractSerializedValue(resultSet, 7, 8);
				final Optional<String> logicalAssociatedArtifact = extractSerializedValue(resultSet, 9, 10);
				return new ArtifactAssociationPairState(artifactHandle, artifact, logicalArtifact,
						associatedArtifactHandle, associatedArtifact, logicalAssociatedArtifact);
			}

			// A null from dualColumnStringStorage gives empty and skips decompression; any other
			// value is decompressed before wrapping.
			private Optional<String> extractSerializedValue(ResultSet resultSet, int stringIndex, int clobIndex)
					throws SQLException {

				return Optional
						.ofNullable(dualColumnStringStorage.getValue(resultSet, stringIndex, clobIndex))
						.map(compressionService::decompress);

			}
		}.perform();
	}

	/**
	 * Binds from index 1 in a fixed order: integration ids, then the search pattern, then pair
	 * ids, so the filter's SQL must place its placeholders the same way; ids [i1, i2], text "Foo"
	 * and pairs [p1] bind i1, i2, "%foo%", p1 at 1 to 4.
	 */
	private void setStatementWithFilter(PreparedStatement statement, final ArtifactAssociationPairFilter filter)
			throws SQLException {
		int bindIndex = 1;
		for (String id : filter.getIntegrationIds()) {
			statement.setString(bindIndex++, id);
		}
		// Null or empty search text binds nothing, so the index does not advance and the pair ids
		// move up one position.
		if (!Strings.isNullOrEmpty(filter.getSearchText())) {
			String convertedText = "%"
					+ Preconditions.checkNotNull(filter.getSearchText()).toLowerCase(Locale.ENGLISH) + "%";
			statement.setString(bindIndex++, convertedText);
		}
		for (String id : filter.getPairIds()) {
			statement.setString(bindIndex++, id);
		}
	}

	/**
	 * 0 means no timestamp; any other value is epoch milliseconds, e.g. 1000 becomes one second
	 * after the epoch.
	 */
	private Optional<Date> getDate(long time) {
		if (time == 0) {
			return Optional.empty();
		} else {
			return Optional.of(new Date(time));
		}
	}

	/**
	 * A NotFoundException for the stored integration id becomes empty, so one row with a missing
	 * integration does not fail the whole page.
	 */
	private Optional<Integration> retrieveIntegration(ResultSet resultSet) throws SQLException {
		try {
			return Optional.of(integrationService.retrieve(resultSet.getString(1)));
		} catch (NotFoundException e) {
			return Optional.empty();
		}
	}

	/**
	 * One retrieve call per collection id, kept in the order the integration lists them, which
	 * decides which matching collection findFirst picks.
	 */
	private List<RepositoryCollection> getCollectionsInIntegration(Integration integration) {
		return integration.getCollectionIds().stream()
				.map(id -> collectionService.retrieve(id)).collect(Collectors.toList());
	}

	private Optional<Map.Entry<RepositoryCollection, CollectionPartition>> getRepositoryCollectionAndPartitionPair(
			List<RepositoryCollection> collections,
			Optional<StoredArtifact> storedArtifact) {
		// The owning collection of an artifact is identified by the first collection whose repository handle
		// matches the artifact's and for which *a* partition can be resolved.
		return storedArtifact.flatMap(a -> {
			// A collection whose repository matches but that has no partition for the artifact is
			// skipped, so a later collection can still match; an absent stored artifact gives
			// empty.
			return collections.stream().filter(c -> c.getRepositoryHandle().equals(a.getHandle().getRepositoryHandle()))
					.map(c -> resolvePartition(c, a).map(p -> Maps.immutableEntry(c, p))).flatMap(Optional::stream)
					.findFirst();
		});
	}

	private ArtifactHandleWithSummary getHandleWithSummary(ArtifactHandle handle,
			Optional<StoredArtifact> storedArtifact) {
		// Without a stored artifact the raw handle is wrapped with the summary "Not available" and
		// null for the two remaining fields.
		return storedArtifact.map(storedArtifactElementHandleProvider::getId).orElse(
				ArtifactHandleWithSummary.create(handle, "Not available", null, null));
	}

	private Optional<CollectionPartition> resolvePartition(RepositoryCollection collection,
			StoredArtifact storedArtifact) {
		// NoMatchingPartitionException becomes empty so the stream in
		// getRepositoryCollectionAndPartitionPair can move on to the next collection.
		try {
			return Optional.of(repositoryCollectionArtifactService.resolvePartition(collection, storedArtifact));
		} catch (NoMatchingPartitionException e) {
			// no match
		}
		return Optional.empty();
	}

	// Used for Deleting pair associations by IntegrationId
	public void removeByIntegrationId(final Predicate<String> integrationIdMatcher) {
		// Candidates are integration ids known to reference storage, filtered by the caller's
		// predicate; with no match no delete runs, so the statement is never built for an empty
		// list.
		List<String> integrationIds = artifactReferenceStorageService.retrieveIntegrationIds().stream()
				.filter(integrationIdMatcher).collect(Collectors.toList());
		if (!integrationIds.isEmpty()) {
			removeByIntegrationIds(integrationIds);
		}

	}

	private void removeByIntegrationIds(final List<String> integrationIds) {
		// Binds integration ids at 1..n in list order, matching the placeholders
		// removeAllInIntegrations was built for.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE_BY_INTEGRATION, (connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.removeAllInIntegrations(integrationIds)) {
				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					int bindIndex = 0;
					for (String id : integrationIds) {
						bindIndex++;
						statement.setString(bindIndex, id);
					}
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));

	}

	public void removeAll() {
		// Binds no parameters; each call runs the removeAll statement under its own metric name.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE_ALL, (connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.removeAll()) {
				@Override
				protected Boolean perform(final PreparedStatement statement) throws SQLException {
					statement.executeUpdate();
					return true;
				}
			}.perform();
		}));
	}

	@Override
	public void removeSelectedPairIds(final List<String> selectedPairIds) {
		// Runs the connection-taking delete inside the executor so it gets a managed connection
		// and the delete-selected metric.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE_SELECTED, (connection) -> {
			delete(connection, selectedPairIds);
			return true;
		}));
	}

	/**
	 * Immutable holder for a pair row's id, optional timestamps and orphan flag, without any
	 * artifact or integration data.
	 */
	static class PartialArtifactAssociationPairStorageEntry {
		private final String pairId;
		private final Optional<Date> creationTime;
		private final Optional<Date> lastProcessedTime;
		private final boolean isOrphanedPair;

		public String getPairId() {
			return pairId;
		}

		public Optional<Date> getCreationTime() {
			return creationTime;
		}

		public Optional<Date> getLastProcessedTime() {
			return lastProcessedTime;
		}

		public boolean isOrphanedPair() {
			return isOrphanedPair;
		}

		public PartialArtifactAssociationPairStorageEntry(String pairId, Optional<Date> creationTime,
				Optional<Date> lastProcessedTime, boolean isOrphanedPair) {
			this.pairId = pairId;
			this.creationTime = creationTime;
			this.lastProcessedTime = lastProcessedTime;
			this.isOrphanedPair = isOrphanedPair;
		}

	}

}
