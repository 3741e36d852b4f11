/*
 * Lists pages or all of the error-filter/event pairs and bulk-deletes filters that match events.
 * Every operation runs through the SQL executor under a metrics name. The injected statements
 * object supplies dialect-specific SQL, and the two storage services turn each row's ids into full
 * entries. A paged list counts matching pairs and then selects one page. Deletion counts, fetches
 * every matching filter id in one query and deletes them in batches. Filter parameters are always
 * bound in the same order: integration ids first, then the search text.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPair;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPairStorageService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * SQL implementation for listing a page or all pairs of ArtifactEventErrorFilterEntry and, where present, a matching
 * ArtifactEventStorageEntry, and for deleting the filters that match events.
 */
@Component
public class SqlArtifactEventAndFilterEntryPairStorageService implements ArtifactEventAndFilterEntryPairStorageService {
	private static final MetricsName BASE_METRICS_NAME = MetricsName
			.name(SqlArtifactEventAndFilterEntryPairStorageService.class);
	private static final MetricsName METRICS_NAME_LIST_PAGE = MetricsName.name(BASE_METRICS_NAME, "list-page");
	private static final MetricsName METRICS_NAME_LIST_ALL = MetricsName.name(BASE_METRICS_NAME, "list-all");
	private static final MetricsName METRICS_NAME_DELETE_ALL = MetricsName.name(BASE_METRICS_NAME, "delete-all");
	/**
	 * Caps how many ids are bound into one delete statement. For example, 2500 ids run as three
	 * deletes of 1000, 1000 and 500.
	 */
	public static final int BATCH_SIZE = 1000;

	private final SqlOperationExecutor sqlOperationExecutor;
	private final SqlArtifactEventAndFilterPairStorageStatements statements;
	private final ArtifactEventStorageService eventStorageService;
	private final ArtifactEventErrorFilterStorageService filterStorageService;

	@Inject
	public SqlArtifactEventAndFilterEntryPairStorageService(SqlOperationExecutor sqlOperationExecutor,
			SqlArtifactEventAndFilterPairStorageStatements statements, ArtifactEventStorageService eventStorageService,
			ArtifactEventErrorFilterStorageService filterStorageService) {
		this.sqlOperationExecutor = Preconditions.checkNotNull(sqlOperationExecutor);
		this.statements = Preconditions.checkNotNull(statements);
		this.eventStorageService = Preconditions.checkNotNull(eventStorageService);
		this.filterStorageService = Preconditions.checkNotNull(filterStorageService);
	}

	@Override
	public List<ArtifactEventAndFilterEntryPair> listAll() {
		// Unlike the paged queries, this binds no filter parameters and accepts rows whose event
		// id is null, so a filter with no matching event still appears with an empty event.
		return sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_ALL, (Connection conn) -> new SqlPreparedStatement<List<ArtifactEventAndFilterEntryPair>>(
				conn, statements.listAllFiltersAndMatchingEventsIds()) {

			@Override
			protected List<ArtifactEventAndFilterEntryPair> perform(PreparedStatement statement) throws SQLException {
				ImmutableList.Builder<ArtifactEventAndFilterEntryPair> builder = ImmutableList.builder();
				SqlResultSetSupport.iterate(() -> statement.executeQuery(), (ResultSet rs) -> {
					ArtifactEventAndFilterEntryPair pair = toArtifactEventAndFilterEntryPair(rs, false);
					builder.add(pair);
				});
				return builder.build();
			}
		}.perform()));
	}

	@Override
	public Page<ArtifactEventAndFilterEntryPair> list(int offset, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter) {
		Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
		Preconditions.checkArgument(pageSize >= 1, "maxSize must be >= 1");
		Preconditions.checkNotNull(filter, "Must provide a filter");
		return sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_PAGE,
				conn -> list(conn, offset, pageSize, filter, false)));
	}

	@Override
	public Page<ArtifactEventAndFilterEntryPair> listForDeletion(int offset, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter) {
		Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
		Preconditions.checkArgument(pageSize >= 1, "maxSize must be >= 1");
		Preconditions.checkNotNull(filter, "Must provide a filter");
		// Same checks and path as list; only the true flag differs, and it selects the deletion
		// ordering in the statements.
		return sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_PAGE,
				conn -> list(conn, offset, pageSize, filter, true)));
	}

	private Page<ArtifactEventAndFilterEntryPair> list(Connection connection, int offset, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter, boolean forDeletion) {
		// The total counts every matching pair, not just this page, and is computed before the
		// page query. When it is 0, the page query is skipped and an empty page is returned.
		int total = countTotal(connection, filter);
		if (total == 0) {
			return Page.create(total, offset, new LinkedList<ArtifactEventAndFilterEntryPair>());
		} else {
			List<ArtifactEventAndFilterEntryPair> items = selectItems(connection, offset, pageSize, filter, forDeletion);
			return Page.create(total, offset, items);
		}
	}

	/**
	 * Runs the count query with the filter's parameters bound and reads the first column of its
	 * single row.
	 */
	private Integer countTotal(Connection connection, ArtifactEventErrorFilterStorageFilter filter) {
		return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count(filter)) {

			@Override
			protected Optional<Integer> perform(PreparedStatement statement) throws SQLException {
				// Binding starts at index 1, so the count statement's placeholders must follow the
				// order in which prepareStatementWithFilter binds them.
				prepareStatementWithFilter(statement, 1, filter);
				return super.perform(statement);
			}

			@Override
			protected Integer createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getInt(1);
			}
		}.perform().get();
	}

	private List<ArtifactEventAndFilterEntryPair> selectItems(Connection connection, int offset, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter, boolean forDeletion) {
		return new MultiValueSqlPreparedStatement<ArtifactEventAndFilterEntryPair>(connection,
				statements.listFiltersAndMatchingEventsIds(offset, pageSize, filter, forDeletion)) {

			@Override
			protected ArtifactEventAndFilterEntryPair createValue(ResultSet resultSet) throws SQLException {
				// Passes true, so a page row with a null event id fails with IllegalStateException
				// instead of yielding an empty event.
				return toArtifactEventAndFilterEntryPair(resultSet, true);
			}

			@Override
			protected List<ArtifactEventAndFilterEntryPair> perform(PreparedStatement statement) throws SQLException {
				prepareStatementWithFilter(statement, 1, filter);
				return super.perform(statement);
			}
		}.perform();
	}

	@Override
	public void deleteAllFiltersWithMatchingEvents(ArtifactEventErrorFilterStorageFilter filter) {
		Preconditions.checkNotNull(filter, "Must provide a filter");
		// Requiring at least one condition keeps this call from deleting every filter that matches
		// any event.
		Preconditions.checkArgument(filter.getIntegrationIds().isPresent() || filter.getText().isPresent(),
				"Integration ids and search text cannot both be absent");
		sqlOperationExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE_ALL, conn -> {
			int total = countTotal(conn, filter);
			if (total == 0) {
				return true;
			}
			// Using the count as the page size with offset 0 fetches all matching pairs in one
			// query. A filter matching several events contributes one id per pair, so ids may
			// repeat.
			List<String> filtersToDelete = getFilterIds(conn, total, filter);
			// Lists.partition yields consecutive views of at most BATCH_SIZE ids, and each view
			// becomes its own delete statement on the same connection.
			Lists.partition(filtersToDelete, BATCH_SIZE).forEach(partition -> deleteFilters(conn, partition));
			return true;
		}));
	}

	private List<String> getFilterIds(Connection connection, int total, ArtifactEventErrorFilterStorageFilter filter) {
		return new MultiValueSqlPreparedStatement<String>(connection, statements.listFiltersAndMatchingEventsIds(0,
				total, filter, false)) {

			@Override
			protected String createValue(ResultSet resultSet) throws SQLException {
				// Column 1 is the filter id; the event and integration ids are ignored.
				return resultSet.getString(1);
			}

			@Override
			protected List<String> perform(PreparedStatement statement) throws SQLException {
				prepareStatementWithFilter(statement, 1, filter);
				return super.perform(statement);
			}
		}.perform();
	}

	private void deleteFilters(Connection connection, List<String> filterIds) {
		new SqlPreparedStatement<Boolean>(connection, statements.deleteFilters(filterIds)) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// An empty list binds nothing and runs no update.
				if (filterIds.isEmpty()) {
					return true;
				}
				// Binds ids to placeholders 1..n in list order, so the deleteFilters statement
				// must have exactly one placeholder per id.
				int i = 1;
				for (String filterId : filterIds) {
					statement.setString(i++, filterId);
				}
				statement.executeUpdate();
				return true;
			}

		}.perform();
	}

	/**
	 * Sets all filter parameters for a PreparedStatement, if defined.
	 */
	private void prepareStatementWithFilter(PreparedStatement statement, int startIndex,
			ArtifactEventErrorFilterStorageFilter filter) throws SQLException {
		// Binds each integration id at the next index, then the text at the index after that. For
		// example, with startIndex 1, ids [a, b] and text "Err", it binds a at 1, b at 2 and
		// "%err%" at 3.
		int i = startIndex;
		if (filter.getIntegrationIds().isPresent()) {
			for (String integrationId : filter.getIntegrationIds().get()) {
				statement.setString(i++, integrationId);
			}
		}
		if (filter.getText().isPresent()) {
			// Lowercasing with Locale.ENGLISH keeps the bound text independent of the default
			// locale. The surrounding % wildcards let the text match anywhere when it is used as a
			// LIKE pattern.
			statement.setString(i, "%" + filter.getText().get().toLowerCase(Locale.ENGLISH) + "%");
		}
	}

	private ArtifactEventAndFilterEntryPair toArtifactEventAndFilterEntryPair(ResultSet resultSet,
			boolean checkThatEventExists) throws NotFoundException, SQLException {
		// Column 1 must be the filter id and column 2 the event id. Each row costs one filter
		// lookup and, when an event id is present, one event lookup.
		ArtifactEventErrorFilterEntry filter = filterStorageService.retrieve(resultSet.getString(1));
		String eventId = resultSet.getString(2);
		// When checking, a null event id throws IllegalStateException; otherwise it becomes
		// Optional.empty below.
		if (checkThatEventExists) {
			Preconditions.checkState(eventId != null);
		}
		Optional<ArtifactEventStorageEntry> event;
		if (eventId != null) {
			event = Optional.of(eventStorageService.retrieve(eventId));
		} else {
			event = Optional.empty();
		}
		return new ArtifactEventAndFilterEntryPair(filter, event);
	}
}
