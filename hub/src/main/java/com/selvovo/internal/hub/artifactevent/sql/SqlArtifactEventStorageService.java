/*
 * Stores artifact events per integration in a SQL table and reads them back as storage entries,
 * using SQL text supplied by the statements object and parameters bound by position. Each public
 * operation wraps its work in a named operation passed to the SQL executor, tagged with a metrics
 * name, and runs it through an anonymous prepared-statement subclass. Writes serialize the event,
 * its changes and its error into columns and also store a truncated search text and a hash of
 * integration id, artifact reference id and error message. Every entry-reading path rebuilds
 * entries through getArtifactEventStorageEntry from one fixed column order, and visiting can
 * delete rows whose event fails to deserialize. Filter parameters are bound by
 * prepareStatementWithFilter in an order that must match the placeholders of the filter-based SQL.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.serialization.SerializationException;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventSearchTextService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageCounts;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.model.TimeFrame;
import com.selvovo.hub.serialization.ApplicationErrorSerializer;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.internal.hub.artifactevent.sql.serialization.SqlArtifactEventSerializationService;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.artifact.serialization.ArtifactChangesSerializer;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventStorageService implements ArtifactEventStorageService {
	/**
	 * Metric names tag each executor operation; some are shared, since
	 * retrieveEarliestScheduleTime reuses the schedule name, listForDeletion reuses the list name
	 * and visitEntries uses the getNext name.
	 */
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactEventStorageService.class);
	private static final MetricsName METRICS_NAME_ADD = MetricsName.name(BASE_METRICS_NAME, "add");
	private static final MetricsName METRICS_NAME_GET_NEXT = MetricsName.name(BASE_METRICS_NAME, "getNext");
	private static final MetricsName METRICS_NAME_REMOVE = MetricsName.name(BASE_METRICS_NAME, "remove");
	private static final MetricsName METRICS_NAME_REMOVE_ALL = MetricsName.name(BASE_METRICS_NAME, "removeAll");
	private static final MetricsName METRICS_NAME_RETRIEVE_INTEGRATION_IDS_HAVING_EVENTS = MetricsName.name(
			BASE_METRICS_NAME, "retrieveIntegrationIdsHavingEvents");
	private static final MetricsName METRICS_NAME_SCHEDULE = MetricsName.name(BASE_METRICS_NAME, "schedule");
	private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");
	private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_METRICS_NAME, "retrieve");
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_LIST_BY_HANDLE = MetricsName.name(BASE_METRICS_NAME, "listByHandle");
	private static final MetricsName METRICS_NAME_REMOVE_BY_INTEGRATION_ID = MetricsName.name(BASE_METRICS_NAME,
			"removeByIntegrationId");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlArtifactEventStorageStatements statements;
	private final SqlArtifactEventSerializationService eventSerializationService;
	/**
	 * Used only by createArtifactHandleKey, which produces the handle string that list-by-handle
	 * compares against.
	 */
	private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
	private final SqlArtifactEventStorageStatisticsService statisticsService;
	private final ArtifactEventSearchTextService searchTextService;
	/**
	 * Resolved only when an event fails to deserialize during visiting, to report that failure on
	 * a separate task.
	 */
	private final Provider<HubExecutor> executor;
	private final ArtifactChangesSerializer artifactChangesSerializer;
	private final ApplicationErrorSerializer errorSerializer;
	private final SqlStringLengthService stringLengthService;
	private final SqlArtifactEventHashingService artifactEventHashingService;
	/**
	 * Reads and writes one logical string spread over two column positions: the event uses
	 * parameters 8 and 9 on insert and columns 6 and 7 on read, the error uses parameters 4 and 5
	 * on update and columns 9 and 10 on read.
	 */
	private final DualColumnStringStorage dualColumnStringStorage;

	/**
	 * Turns an integration id and artifact handle into a reference id, creating one when none
	 * exists; add and update both call it before their SQL operation runs.
	 */
	private final SqlArtifactReferenceStorageService artifactReferenceStorageService;

	@Inject
	public SqlArtifactEventStorageService(Provider<HubExecutor> executor, SqlOperationExecutor sqlExecutor,
			SqlArtifactEventStorageStatements statements, SqlArtifactEventSerializationService eventSerializer,
			SqlArtifactEventStorageStatisticsService statisticsService,
			ArtifactEventSearchTextService searchTextService, ArtifactChangesSerializer artifactChangesSerializer,
			ApplicationErrorSerializer errorSerializer, SqlStringLengthService truncationService,
			SqlArtifactEventHashingService artifactEventHashingService,
			DualColumnStringStorage dualColumnStringStorage,
			SqlArtifactReferenceStorageService artifactReferenceStorageService) {
		super();
		this.executor = executor;
		this.statements = statements;
		this.sqlExecutor = sqlExecutor;
		this.eventSerializationService = eventSerializer;
		this.statisticsService = statisticsService;
		this.searchTextService = searchTextService;
		this.artifactChangesSerializer = artifactChangesSerializer;
		this.errorSerializer = errorSerializer;
		this.stringLengthService = truncationService;
		this.artifactEventHashingService = artifactEventHashingService;
		this.dualColumnStringStorage = dualColumnStringStorage;
		this.artifactReferenceStorageService = artifactReferenceStorageService;
	}

	@Override
	public void add(final Integration integration, final ArtifactEvent artifactEvent) {
		// A plain add schedules the event at the current time, so it is ordered after events
		// already due.
		addEvent(integration, artifactEvent, System.currentTimeMillis());
	}

	@Override
	public void addWithPriority(final Integration integration, final ArtifactEvent artifactEvent) {
		// Uses the earliest stored schedule time if it lies in the past, otherwise now. Example:
		// earliest 1000 and now 5000 gives 1000, so the new event is due no later than the oldest
		// due event; earliest 9000 or no stored time gives 5000. The lookup is its own executor
		// call made before the insert.
		long scheduledTime = retrieveEarliestScheduleTime().map(Date::getTime)
				.filter(t -> t < System.currentTimeMillis()).orElseGet(System::currentTimeMillis);
		addEvent(integration, artifactEvent, scheduledTime);
	}

	/**
	 * Shared by add and addWithPriority, which differ only in the schedule time they pass.
	 */
	private void addEvent(final Integration integration, final ArtifactEvent artifactEvent, final Long scheduledTime) {
		checkIntegration(integration);
		Preconditions.checkNotNull(artifactEvent, "Must provide an artifactEvent");

		final String serializedEvent = eventSerializationService.serialize(artifactEvent);
		// Resolved outside the SQL operation; an event without a handle yields null, which is
		// bound as SQL NULL in parameter 6.
		final String artifactReferenceId = artifactEvent.getArtifactHandle().map(
				handle -> artifactReferenceStorageService.getOrCreateId(integration.getId(),
						handle)).orElse(null);

		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_ADD, connection -> new SqlPreparedStatement<Boolean>(
				connection, statements.insert()) {

			@Override
			protected Boolean perform(final PreparedStatement statement) throws SQLException {
				// Positions 1 to 13 must match the placeholder order of statements.insert().
				statement.setString(1, artifactEvent.getId());
				statement.setString(2, integration.getId());
				statement.setLong(3, scheduledTime);
				statement.setLong(4, artifactEvent.getCreated().toEpochMilli());
				// New rows start with a processing count of zero; update writes later counts.
				statement.setInt(5, 0);
				statement.setString(6, artifactReferenceId);
				statement.setString(7, eventTypeValue(artifactEvent.getType()));
				// The serialized event goes into the pair of parameters 8 and 9.
				dualColumnStringStorage.setValue(statement, 8, 9, serializedEvent);
				statement.setString(10, buildSearchText(artifactEvent));
				// Artifact changes start as NULL; only update writes them, and reading NULL gives
				// an empty change list.
				statement.setNull(11, Types.CLOB);
				// No error message is passed on insert, while update passes the truncated error
				// message, so the hash inputs differ once an entry has an error.
				final String hashCode = artifactEventHashingService.hash(integration.getId(),
						Optional.ofNullable(artifactReferenceId),
						Optional.empty());
				statement.setString(12, hashCode);
				// The scheduled process id is optional and stored as NULL when absent.
				statement.setString(13, artifactEvent.getScheduledProcessId().orElse(null));
				statement.executeUpdate();

				return true;
			}

			// Search text is built from the event and cut by the string length service before
			// binding.
			private String buildSearchText(final ArtifactEvent artifactEvent) {
				return stringLengthService.truncate(searchTextService.toSearchText(artifactEvent));
			}

		}.perform()));
	}

	/**
	 * Package-private; serializes a cache key built from the handle, giving the string that
	 * selectByArtifactHandle compares with the stored value.
	 */
	String createArtifactHandleKey(ArtifactHandle artifactHandle) {
		return cacheKeySerializer.serialize(CacheKey.create(artifactHandle));
	}

	private void checkIntegration(final Integration integration) {
		Preconditions.checkNotNull(integration, "Must provide an integration");
	}

	@Override
	public Optional<ArtifactEventStorageEntry> getNext(final Integration integration,
			Predicate<ArtifactEventStorageEntry> predicate) {
		checkIntegration(integration);
		Preconditions.checkNotNull(predicate, "Must provide a predicate");
		// Holder that lets the anonymous visitor hand the matching entry back to this method.
		final AtomicReference<ArtifactEventStorageEntry> entryReference = new AtomicReference<ArtifactEventStorageEntry>();

		visitEntries(integration, new EntryVisitor() {
			@Override
			public boolean accept(ArtifactEventStorageEntry entry) {
				// The first entry matching the predicate is kept and visiting stops by returning
				// false; non-matching entries return true so visiting continues.
				if (predicate.test(entry)) {
					entryReference.set(entry);
					return false;
				}
				return true;
			}
		}, 1);

		return Optional.ofNullable(entryReference.get());
	}

	/*
	 * Scheduled pending non-observe events are visited before the remaining events. Each group is read with a limited
	 * query first and then with a query for the rows past that limit.
	 */
	@Override
	public void visitEntries(final Integration integration, final EntryVisitor visitor,
			final int maximumNumberOfEvents) {

		checkIntegration(integration);
		Preconditions.checkNotNull(visitor, "Must provide a visitor");

		// One timestamp is taken so all four queries compare schedule times against the same
		// moment.
		final Date now = new Date();
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_NEXT, connection -> {
			// With a maximum of 1 event, as getNext passes, the limit is max(16, 512) = 512.
			int limit = pageSizeForVisitEntries(maximumNumberOfEvents);
			boolean proceed = visitScheduledQueryResults(statements.selectScheduledPendingNonObserveEventsWithLimit(
					limit),
					now, visitor, integration, connection);
			// proceed means that no entry was rejected. If an entry was rejected, no additional iteration occurs
			if (proceed) {
				proceed = visitScheduledQueryResults(statements.selectScheduledPendingNonObserveEventsWithOffset(limit),
						now, visitor, integration, connection);
			}
			if (proceed) {
				proceed = visitScheduledQueryResults(statements.selectRemainingEventsWithLimit(limit), now, visitor,
						integration, connection);
			}
			if (proceed) {
				proceed = visitScheduledQueryResults(statements.selectRemainingEventsWithOffset(limit), now, visitor,
						integration, connection);

			}
			// The result of the operation is not used by visitEntries; stopping early shows only
			// in the skipped later queries.
			return proceed;
		}));
	}

	/**
	 * Protected so a subclass can change the paging. Example: 10 events gives max(160, 512) = 512
	 * rows, 100 events gives 1600.
	 */
	protected int pageSizeForVisitEntries(int maximumNumberOfEvents) {
		// query more rows than requested events, but never fewer than the minimum
		final int minimumQuerySize = 512;
		return Math.max(maximumNumberOfEvents * 16, minimumQuerySize);
	}

	/**
	 * The first argument is the SQL text; all four visiting queries take the same three parameters
	 * in the same order: integration id, current time and the observe type name.
	 */
	private boolean visitScheduledQueryResults(final String futureEvents, final Date now,
			final EntryVisitor visitor, final Integration integration, final Connection connection) {
		return new SqlPreparedStatement<Boolean>(connection, futureEvents) {
			@Override
			protected Boolean perform(final PreparedStatement statement) throws SQLException {
				statement.setString(1, integration.getId());
				statement.setLong(2, now.getTime());
				statement.setString(3, eventTypeValue(ArtifactEvent.Type.OBSERVE));
				// proceed means that no entry was rejected.
				return SqlStatementSupport.executeQuery(statement, resultSet -> {
					while (resultSet.next()) {
						// Visiting passes true, so a row whose event cannot be deserialized is
						// deleted on the same connection and skipped instead of ending the visit.
						final Optional<ArtifactEventStorageEntry> entry = getArtifactEventStorageEntry(connection,
								resultSet, true);
						// A rejection returns false at once, leaving the rest of the result set
						// unread.
						if (entry.isPresent() && !accept(statement, visitor, entry.get())) {
							return false;
						}
					}
					return true;
				});
			}
		}.perform();
	}

	/**
	 * Public helper that asks SqlStatementSupport to cancel the running query when the visitor
	 * rejects an entry, and reports whether visiting should continue.
	 */
	public boolean accept(final PreparedStatement statement, final EntryVisitor visitor,
			final ArtifactEventStorageEntry entry)
			throws SQLException {
		if (!visitor.accept(entry)) {
			SqlStatementSupport.cancelSafely(statement);
			return false;
		}
		return true;
	}

	@Override
	public void remove(final String eventId) {
		Preconditions.checkNotNull(eventId, "Must provide an eventId");
		// removeById throws NotFoundException unless exactly one row is deleted, so removing an
		// unknown id fails.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE, connection -> {
			removeById(connection, eventId);
			return true;
		}));
	}

	@Override
	public void removeAll() {
		// Deletes with statements.delete(), which takes no parameters.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_ALL,
				connection -> new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

					@Override
					protected Boolean perform(final PreparedStatement statement) throws SQLException {
						statement.executeUpdate();
						return true;
					}
				}.perform()));
	}

	@Override
	public void removeByIntegrationId(String integrationId) {
		Preconditions.checkNotNull(integrationId, "Must provide an integrationId");
		// Unlike remove, the row count is not checked, so an integration with no events is not an
		// error.
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_BY_INTEGRATION_ID,
				connection -> new SqlPreparedStatement<Boolean>(connection, statements.deleteByIntegrationId()) {

					@Override
					protected Boolean perform(final PreparedStatement statement) throws SQLException {
						statement.setString(1, integrationId);
						statement.executeUpdate();
						return true;
					}
				}.perform()));
	}

	@Override
	public Set<String> retrieveIntegrationIdsHavingEvents() {
		// Ids are collected into an ImmutableSet, so repeated ids in the result collapse to one.
		return sqlExecutor.execute(
				NamedSqlOperation.create(METRICS_NAME_RETRIEVE_INTEGRATION_IDS_HAVING_EVENTS,
						connection -> new SqlPreparedStatement<Set<String>>(connection, statements.selectIntegrationIds()) {

							@Override
							protected Set<String> perform(final PreparedStatement statement)
									throws SQLException {
								return retrieveIntegrationIds(statement);
							}
						}.perform()));
	}

	@Override
	public int schedule(final ArtifactEventStorageFilter filter, final Date scheduleTime, final int offset,
			final int pageSize) {
		checkFilter(filter);
		Preconditions.checkNotNull(scheduleTime, "Must provide scheduleTime");

		// Offset and page size are part of the SQL text, not bound values. Positions 1 and 2 both
		// take the new schedule time and position 3 the current time, so filter values start at 4;
		// binding the filter first does no harm because each position is set on its own. Returns
		// the number of rows updated.
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_SCHEDULE, connection -> {
			return new SqlPreparedStatement<Integer>(connection, statements.updateScheduleTime(filter, offset,
					pageSize)) {

				@Override
				protected Integer perform(final PreparedStatement statement) throws SQLException {
					prepareStatementWithFilter(statement, 4, filter);
					statement.setLong(1, scheduleTime.getTime());
					statement.setLong(2, scheduleTime.getTime());
					statement.setLong(3, System.currentTimeMillis());
					return statement.executeUpdate();
				}
			}.perform();
		}));
	}

	@Override
	public Optional<Date> retrieveEarliestScheduleTime() {
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_SCHEDULE, connection -> {
			Optional<Long> earliestTime = new SingleValueSqlPreparedStatement<Long>(connection,
					statements.selectEarliestScheduleTime()) {

				@Override
				protected Long createValue(final ResultSet resultSet) throws SQLException {
					return resultSet.getLong(1);
				}
			}.perform();

			// JDBC getLong returns 0 for SQL NULL, so a query with no rows to take a minimum from
			// comes back as empty rather than as a date at epoch zero.
			return earliestTime.flatMap(l -> l == 0 ? Optional.empty() : Optional.of(new Date(l)));
		}));
	}

	@Override
	public void update(final ArtifactEventStorageEntry artifactEventEntry) {
		Preconditions.checkNotNull(artifactEventEntry, "Must provide an artifactEventEntry");
		// The reference id is resolved, and possibly created, before the update runs, as in
		// addEvent.
		final Optional<String> artifactReferenceId = artifactEventEntry.getArtifactEvent().getArtifactHandle()
				.map(handle -> artifactReferenceStorageService.getOrCreateId(artifactEventEntry.getIntegrationId(),
						handle));
		// The truncated message is both stored in parameter 7 and fed into the hash.
		final String errorMessage = getTruncatedErrorMessage(artifactEventEntry.getError());
		final String hashCode = artifactEventHashingService.hash(artifactEventEntry.getIntegrationId(),
				artifactReferenceId, Optional.ofNullable(errorMessage));
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, connection -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.update()) {

				@Override
				protected Boolean perform(final PreparedStatement statement) throws SQLException {
					final String id = artifactEventEntry.getArtifactEvent().getId();
					statement.setLong(1, artifactEventEntry.getScheduleTime().getTime());
					statement.setInt(2, artifactEventEntry.getProcessingCount());
					// An empty change list becomes SQL NULL, which deserializeArtifactChanges
					// reads back as an empty list.
					populateClobOnStatement(statement, 3,
							serializeArtifactChanges(artifactEventEntry.getArtifactChanges()));
					dualColumnStringStorage.setValue(statement, 4, 5, serializeError(artifactEventEntry.getError()));
					statement.setString(6, buildSearchText(artifactEventEntry));
					statement.setString(7, errorMessage);
					statement.setString(8, hashCode);
					// An absent last attempt is stored as NULL, which readOptionalInstant turns
					// back into empty.
					populateOptionalInstantOnStatement(statement, 9, artifactEventEntry.getLastAttempt());
					// The event id binds last, at position 10, as the key for the row to update.
					statement.setString(10, id);

					final int rowsUpdated = statement.executeUpdate();
					// Anything other than one updated row, including zero for an unknown id,
					// raises NotFoundException.
					if (rowsUpdated == 1) {
						return true;
					} else {
						throw new NotFoundException(MessageFormat.format(
								"No events with id {0} to update", id));
					}
				}

				private String buildSearchText(final ArtifactEventStorageEntry storageEntry) {
					return stringLengthService.truncate(searchTextService.toSearchText(storageEntry));
				}

			}.perform();
		}));
	}

	@Override
	public ArtifactEventStorageEntry retrieve(final String eventId) {
		Preconditions.checkNotNull(eventId, "Must provide an eventId");
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, connection -> {
			// Reads with removeProblemEntries false, so an event that cannot be deserialized is
			// kept in the table and reported here as not found.
			final Optional<ArtifactEventStorageEntry> entry = retrieveEventById(connection, eventId);
			if (entry.isPresent()) {
				return entry.get();
			} else {
				throw new NotFoundException(MessageFormat.format(
						"No event with id {0} to retrieve", eventId));
			}
		}));
	}

	private Optional<ArtifactEventStorageEntry> retrieveEventById(final Connection connection, final String eventId) {
		return new SqlPreparedStatement<Optional<ArtifactEventStorageEntry>>(connection, statements.selectById()) {

			@Override
			protected Optional<ArtifactEventStorageEntry> perform(final PreparedStatement statement)
					throws SQLException {
				return retrieveEventById(connection, statement, eventId);
			}
		}.perform();
	}

	/**
	 * Binds the id and builds an entry from the first row only; no row gives empty.
	 */
	private Optional<ArtifactEventStorageEntry> retrieveEventById(final Connection connection,
			final PreparedStatement statement, final String eventId) throws SQLException {
		statement.setString(1, eventId);
		return SqlStatementSupport.executeQuery(statement, resultSet -> {
			if (resultSet.next()) {
				return getArtifactEventStorageEntry(connection, resultSet, false);
			}
			return Optional.empty();
		});
	}

	@Override
	public List<ArtifactEventStorageEntry> list(final Integration integration,
			final ArtifactHandle handle) {
		checkIntegration(integration);
		Preconditions.checkNotNull(handle, "Must provide a handle");
		// The handle key is computed before the operation so serialization runs outside the SQL
		// work.
		String serializedHandle = createArtifactHandleKey(handle);
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_BY_HANDLE, connection -> {
			return new SqlPreparedStatement<List<ArtifactEventStorageEntry>>(connection,
					statements.selectByArtifactHandle()) {

				@Override
				protected List<ArtifactEventStorageEntry> perform(final PreparedStatement statement)
						throws SQLException {
					statement.setString(1, integration.getId());
					statement.setString(2, serializedHandle);
					// Rows whose event cannot be deserialized are left out of the list without
					// being deleted.
					return executeListEntriesQuery(connection, statement);
				}
			}.perform();
		}));
	}

	@Override
	public Page<ArtifactEventStorageEntry> list(final int offset, final int pageSize,
			final ArtifactEventStorageFilter filter) {
		checkOffsetPageSizeAndFilter(offset, pageSize, filter);
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, connection -> {
			// list and listForDeletion differ only in the flag passed to selectIds; both count
			// with the same query.
			return list(connection, offset, pageSize, filter, false);
		}));
	}

	@Override
	public Page<ArtifactEventStorageEntry> listForDeletion(final int offset, final int pageSize,
			final ArtifactEventStorageFilter filter) {
		checkOffsetPageSizeAndFilter(offset, pageSize, filter);
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, connection -> {
			return list(connection, offset, pageSize, filter, true);
		}));
	}

	@Override
	public ArtifactEventStorageCounts retrieveCounts() {
		return statisticsService.retrieveCounts();
	}

	private void checkOffsetPageSizeAndFilter(final int offset, final int pageSize,
			final ArtifactEventStorageFilter filter) {
		Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
		Preconditions.checkArgument(pageSize >= 1, "maxSize must be >= 1");
		checkFilter(filter);
	}

	private void checkFilter(final ArtifactEventStorageFilter filter) {
		Preconditions.checkNotNull(filter, "Must provide a filter");
	}

	private Page<ArtifactEventStorageEntry> list(final Connection connection, final int offset, final int pageSize,
			final ArtifactEventStorageFilter filter, boolean forDeletion) {
		// The total and the page come from separate queries, so the total counts all matches while
		// items holds one page.
		int total = countTotal(connection, filter);
		final List<ArtifactEventStorageEntry> items = selectItems(connection, offset, pageSize, filter, forDeletion);
		return Page.create(total, offset, items);
	}

	/**
	 * Selects the ids of one page of entries matching the filter and loads each entry; <code>forDeletion</code> is
	 * passed on to the id query.
	 */
	private List<ArtifactEventStorageEntry> selectItems(final Connection connection, final int offset,
			final int pageSize, final ArtifactEventStorageFilter filter, boolean forDeletion) {
		// Ids of one page are read first, then each entry is loaded with its own query by id. Ids
		// whose row no longer deserializes are dropped, so items can hold fewer than pageSize
		// entries.
		final List<String> eventIds = new MultiValueSqlPreparedStatement<String>(connection, statements.selectIds(
				filter, offset, pageSize, forDeletion)) {
			@Override
			protected String createValue(final ResultSet resultSet) throws SQLException {
				return resultSet.getString(1);
			}

			@Override
			protected List<String> perform(final PreparedStatement statement) throws SQLException {
				// Filter values start at position 1 here, since the id query has no other
				// parameters before them.
				prepareStatementWithFilter(statement, 1, filter);
				return super.perform(statement);
			}
		}.perform();

		return eventIds.stream().map(id -> retrieveEventById(connection, id)).filter(e -> e.isPresent()).map(
				e -> e.get()).collect(
						Collectors.toList());
	}

	private Integer countTotal(final Connection connection, final ArtifactEventStorageFilter filter) {
		return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count(filter)) {
			@Override
			protected Optional<Integer> perform(final PreparedStatement statement) throws SQLException {
				// Binds only when at least one criterion is set; otherwise the count query runs
				// with no parameters.
				if (filter.getEventState().isPresent()
						|| filter.getIntegrationIds().isPresent()
						|| filter.getText().isPresent()
						|| filter.getScheduledProcessId().isPresent()
						|| filter.getLastAttemptTimeFrame().isPresent()
						|| filter.getCreatedTimeFrame().isPresent()) {
					prepareStatementWithFilter(statement, 1, filter);
				}
				return super.perform(statement);
			}

			@Override
			protected Integer createValue(final ResultSet resultSet) throws SQLException {
				return resultSet.getInt(1);
			}
		}.perform().get();
	}

	/**
	 * Binding order is state threshold, each integration id, text pattern, scheduled process id,
	 * last attempt start and end, then created start and end. Example: PENDING with ids a and b
	 * and text Foo from index 1 binds 1 to the threshold, 2 to a, 3 to b and 4 to %foo%.
	 */
	private void prepareStatementWithFilter(final PreparedStatement statement, final int startIndex,
			final ArtifactEventStorageFilter filter) throws SQLException {
		int index = startIndex;
		if (filter.getEventState().isPresent()) {
			long stoppedEventTime;
			switch (filter.getEventState().get()) {
			// Unprocessed events need no parameter, so the index does not advance.
			case UNPROCESSED:
				break;
			case WITH_FAILURE:
			case PENDING:
				// Failed and pending states share one parameter, the maximum scheduling delay
				// threshold in epoch milliseconds.
				stoppedEventTime = ArtifactEventStorageEntry.SCHEDULING_DELAY_MAX_THRESHOLD.toEpochMilli();
				statement.setLong(index++, stoppedEventTime);
				break;
			default:
				// Any other state is rejected before any further value is bound.
				throw new UnsupportedOperationException(filter.getEventState().get().name());
			}
		}
		if (filter.getIntegrationIds().isPresent()) {
			for (String integrationId : filter.getIntegrationIds().get()) {
				statement.setString(index++, integrationId);
			}
		}
		if (filter.getText().isPresent()) {
			// Lower-cased with a fixed English locale and wrapped in % wildcards, so the text
			// matches anywhere in the stored value.
			statement.setString(index++, "%" + filter.getText().get().toLowerCase(Locale.ENGLISH) + "%");
		}
		if (filter.getScheduledProcessId().isPresent()) {
			statement.setString(index++, filter.getScheduledProcessId().get());
		}
		if (filter.getLastAttemptTimeFrame().isPresent()) {
			statement.setLong(index++, filter.getLastAttemptTimeFrame().get().getStart().toEpochMilli());
			statement.setLong(index++, filter.getLastAttemptTimeFrame().get().getEnd().toEpochMilli());
		}
		if (filter.getCreatedTimeFrame().isPresent()) {
			statement.setLong(index++, filter.getCreatedTimeFrame().get().getStart().toEpochMilli());
			statement.setLong(index++, filter.getCreatedTimeFrame().get().getEnd().toEpochMilli());
		}
	}

	/**
	 * Expects columns in this order: integration id, id, creation, schedule time, processing
	 * count, event in 6 and 7, changes CLOB, error in 9 and 10, scheduled process id, last
	 * attempt.
	 */
	private Optional<ArtifactEventStorageEntry> getArtifactEventStorageEntry(final Connection connection,
			final ResultSet resultSet,
			final boolean removeProblemEntries) throws SQLException {
		final String integrationId = resultSet.getString(1);
		final String id = resultSet.getString(2);
		final Date creationTime = new Date(resultSet.getLong(3));
		final Date scheduleTime = new Date(resultSet.getLong(4));
		final int processingCount = resultSet.getInt(5);
		// The event string must be present; a NULL there throws NullPointerException instead of
		// yielding an empty entry.
		final String serializedArtifactEvent = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 6,
				7));
		final Optional<ArtifactEvent> event = deserializeEvent(integrationId, id, serializedArtifactEvent,
				removeProblemEntries);
		if (!event.isPresent()) {
			// Deletion happens only when asked; removeById fails with NotFoundException if the row
			// is already gone.
			if (removeProblemEntries) {
				removeById(connection, id);
			}
			return Optional.empty();
		}
		final List<ArtifactChange> artifactChanges = deserializeArtifactChanges(resultSet.getClob(8));
		final Optional<ApplicationError> error = Optional.ofNullable(dualColumnStringStorage.getValue(resultSet, 9, 10))
				.map(errorSerializer::deserialize);
		final Optional<String> scheduledProcessId = Optional.ofNullable(resultSet.getString(11));
		final Optional<Instant> lastProcessed = readOptionalInstant(resultSet, 12);

		// The id column must equal the id inside the serialized event, otherwise
		// IllegalStateException is thrown.
		Preconditions.checkState(event.get().getId().equals(id));

		return Optional.of(ArtifactEventStorageEntry.builder(integrationId, event.get(), scheduleTime)
				.processingCount(processingCount).creation(creationTime.toInstant()).artifactChanges(artifactChanges)
				.error(error).scheduledProcessId(scheduledProcessId)
				.lastAttempt(lastProcessed).create());
	}

	/**
	 * On failure the exception is rethrown inside a task handed to the hub executor, so it is
	 * reported there while this call returns empty and the caller keeps going.
	 */
	private Optional<ArtifactEvent> deserializeEvent(final String integrationId, final String eventId,
			final String serializedArtifactEvent, final boolean reportErrors) {
		try {
			return Optional.of(eventSerializationService.deserialize(serializedArtifactEvent));
		} catch (SerializationException e) {
			if (reportErrors) {
				executor.get().execute(() -> {
					throw new SerializationException(MessageFormat.format(
							"Cannot deserialize artifact event {0} for integration {1}: {2}",
							eventId, integrationId, e.getMessage()), e);
				});
			}
			return Optional.empty();
		}
	}

	private List<ArtifactEventStorageEntry> executeListEntriesQuery(final Connection connection,
			final PreparedStatement statement) {
		final ImmutableList.Builder<ArtifactEventStorageEntry> builder = ImmutableList.builder();
		// Each row becomes an entry if its event deserializes; failing rows are skipped without
		// deletion.
		SqlResultSetSupport.iterate(() -> statement.executeQuery(),
				resultSet -> getArtifactEventStorageEntry(connection, resultSet, false)
						.ifPresent(
								builder::add));
		return builder.build();
	}

	private Set<String> retrieveIntegrationIds(final PreparedStatement statement) {
		final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
		// Only the first column of each row is read as an integration id.
		SqlResultSetSupport.iterate(() -> statement.executeQuery(), resultSet -> builder.add(resultSet.getString(1)));
		return builder.build();
	}

	/**
	 * Expects exactly one deleted row; zero or several raise NotFoundException.
	 */
	private void removeById(final Connection connection, final String eventId) {
		new SqlPreparedStatement<Boolean>(connection, statements.deleteById()) {

			@Override
			protected Boolean perform(final PreparedStatement statement) throws SQLException {
				statement.setString(1, eventId);
				final int rowsDeleted = statement.executeUpdate();
				if (rowsDeleted == 1) {
					return true;
				} else {
					throw new NotFoundException(MessageFormat.format(
							"No event with id {0} to remove", eventId));
				}
			}
		}.perform();
	}

	/**
	 * The enum constant name is what gets stored and matched, so renaming a constant changes the
	 * stored values.
	 */
	private String eventTypeValue(final ArtifactEvent.Type type) {
		return type.name();
	}

	private void populateClobOnStatement(final PreparedStatement statement, final int index, final @Nullable String data)
			throws SQLException {
		if (data == null) {
			statement.setNull(index, Types.CLOB);
		} else {
			// Passes the string length along with the reader so the driver knows how many
			// characters to read.
			statement.setClob(index, new StringReader(data), data.length());
		}
	}

	private @Nullable String serializeArtifactChanges(final List<ArtifactChange> artifactChanges) {
		// Empty change lists are stored as NULL rather than as a serialized empty list.
		if (artifactChanges.isEmpty()) {
			return null;
		}
		return artifactChangesSerializer.serialize(artifactChanges);
	}

	private List<ArtifactChange> deserializeArtifactChanges(@Nullable final Clob artifactChangesClob) {
		// A NULL CLOB gives an immutable empty list; otherwise the CLOB is read, freed and
		// deserialized.
		return Optional.ofNullable(artifactChangesClob).map(SqlClobs::readAndFree)
				.map(artifactChangesSerializer::deserialize).orElseGet(ImmutableList::of);
	}

	private @Nullable String serializeError(Optional<ApplicationError> error) {
		return error.map(errorSerializer::serialize).orElse(null);
	}

	/**
	 * Null when there is no error, so both the message column and the hash get no message.
	 */
	private @Nullable String getTruncatedErrorMessage(final Optional<ApplicationError> error) {
		return error.map(ApplicationError::getMessage).map(stringLengthService::truncate).orElse(null);
	}

	private void populateOptionalInstantOnStatement(final PreparedStatement statement, final int index,
			final Optional<Instant> data) throws SQLException {
		if (data.isPresent()) {
			statement.setLong(index, data.get().toEpochMilli());
		} else {
			statement.setNull(index, Types.BIGINT);
		}
	}

	private Optional<Instant> readOptionalInstant(final ResultSet resultSet, final int index) throws SQLException {
		// wasNull is needed because getLong returns 0 for NULL, which would otherwise be read as a
		// last attempt at epoch zero.
		final long value = resultSet.getLong(index);
		if (resultSet.wasNull()) {
			return Optional.empty();
		}
		return Optional.of(Instant.ofEpochMilli(value));
	}

}
