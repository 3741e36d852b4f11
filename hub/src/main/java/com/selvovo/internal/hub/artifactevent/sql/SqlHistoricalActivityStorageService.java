/*
 * Stores archived activities as rows and serves filtered counts, pages and deletes over them. Each
 * row holds the id, the integration id, creation and archival times in epoch millis, a serialized
 * CLOB and a search text. All SQL text comes from the injected statements object and this class
 * only binds parameters; count, select and delete bind filter values from index 1 in one shared
 * order. Each add inserts one row, and every Nth add also trims: it asks the statements for a
 * cutoff archival time and runs the deleteOlderThan statement bound to that time. Listing runs the
 * count, the id selection and one load per id on a single connection within one executor
 * operation.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.metrics.MetricsName.name;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivitySearchTextService;
import com.selvovo.hub.activity.ActivityState;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.model.TimeFrame;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.internal.hub.artifactevent.sql.serialization.SqlActivitySerializationService;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.artifact.event.HistoricalActivityStorageService;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlHistoricalActivityStorageService implements HistoricalActivityStorageService {
    /**
     * Default number of adds between trim attempts. The injected constructor uses it together with
     * TRUNCATION_ROW_LIMIT, while the other constructor takes both values as arguments.
     */
    private static final int TRUNCATE_ON_INSERT_COUNT = 100;
    private static final int TRUNCATION_ROW_LIMIT = 100000;
    /**
     * Upper bound that checkPageSize enforces on every list call.
     */
    static final int MAX_PAGE_SIZE = 50;

    private static final MetricsName BASE_METRICS_NAME = name(SqlHistoricalActivityStorageService.class);
    private static final MetricsName METRICS_NAME_ADD = name(BASE_METRICS_NAME, "add");
    private static final MetricsName METRICS_NAME_TRUNCATE = name(BASE_METRICS_NAME, "truncate");
    private static final MetricsName METRICS_NAME_LIST = name(BASE_METRICS_NAME, "list");
    private static final MetricsName METRICS_NAME_REMOVE = name(BASE_METRICS_NAME, "remove");
    private static final MetricsName METRICS_NAME_COUNT = name(BASE_METRICS_NAME, "count");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlHistoricalActivityStorageStatements statements;
    private final SqlActivitySerializationService serializer;
    private final ActivitySearchTextService activitySearchTextService;
    /**
     * Counts the add calls made on this instance since it was constructed. The count lives only in
     * memory, so the trim cadence starts again from zero with each new instance.
     */
    private final AtomicLong truncationIteration = new AtomicLong();
    private final SqlStringLengthService stringLengthService;

    /**
     * Passed to the statements object to build the cutoff query. It is not validated here.
     */
    private final int truncationRowLimit;
    /**
     * Used as the modulus in truncateTable, so a value of 1 trims on every add.
     */
    private final int truncationOnInsertCount;

    @Inject
    public SqlHistoricalActivityStorageService(SqlOperationExecutor sqlExecutor,
            SqlHistoricalActivityStorageStatements statements, SqlActivitySerializationService storageEventSerializer,
            ActivitySearchTextService activitySearchTextService, SqlStringLengthService stringLengthService) {
        this(sqlExecutor, statements, storageEventSerializer, activitySearchTextService, stringLengthService,
                TRUNCATE_ON_INSERT_COUNT, TRUNCATION_ROW_LIMIT);
    }

    public SqlHistoricalActivityStorageService(SqlOperationExecutor sqlExecutor,
            SqlHistoricalActivityStorageStatements statements, SqlActivitySerializationService serializer,
            ActivitySearchTextService activitySearchTextService, SqlStringLengthService stringLengthService,
            int truncationOnInsertCount, int truncationRowLimit) {
        this.sqlExecutor = checkNotNull(sqlExecutor);
        this.statements = checkNotNull(statements);
        this.serializer = checkNotNull(serializer);
        this.stringLengthService = checkNotNull(stringLengthService);
        this.truncationOnInsertCount = truncationOnInsertCount;
        this.truncationRowLimit = truncationRowLimit;
        this.activitySearchTextService = activitySearchTextService;
    }

    @Override
    public void add(Activity activity) {
        checkNotNull(activity, "Must provide activity");
        // An archival time and the ARCHIVED state are both required, because the archival instant
        // is bound below through get().
        checkArgument(activity.getArchival().isPresent(), "Must provide an archival time");
        checkArgument(activity.getState().equals(ActivityState.ARCHIVED), "Activity must have %s state",
                ActivityState.ARCHIVED);

        // Serializing before the operation starts means a serialization failure throws before any
        // connection work begins.
        final String serializedEventEntry = serializer.serialize(activity);

        // Do insertion
        sqlExecutor.execute(NamedSqlOperation.create(
                METRICS_NAME_ADD,
                connection -> new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
                    @Override
                    protected Boolean perform(PreparedStatement statement) throws SQLException {
                        // Bind order must match the insert text: id, integration id, creation
                        // millis, archival millis, serialized CLOB, search text.
                        statement.setString(1, activity.getId());
                        statement.setString(2, activity.getIntegrationId());
                        statement.setLong(3, toLongChecked(activity.getCreationTime()));
                        statement.setLong(4, toLongChecked(activity.getArchival().get()));
                        statement.setClob(5, new StringReader(serializedEventEntry), serializedEventEntry.length());
                        statement.setString(6, buildSearchText(activity));
                        statement.executeUpdate();
                        return true;
                    }
                }.perform()));

        // Do truncation
        truncateTable();
    }

    /**
     * The search text service builds the text, and the length service then shortens it before it
     * is bound.
     */
    private String buildSearchText(Activity activity) {
        return stringLengthService.truncate(activitySearchTextService.toSearchText(activity));
    }

    private void truncateTable() {
        // With the default count of 100, calls 100, 200, 300 and so on trim, and calls 1 to 99
        // skip. incrementAndGet keeps the count exact when adds run concurrently.
        if ((truncationIteration.incrementAndGet() % truncationOnInsertCount) == 0) {
            deleteOldestEntries();
        }
    }

    /**
     * Public, so a trim can also be run directly. It finds the cutoff and deletes within one
     * executor operation; if the cutoff query returns no row, nothing is deleted.
     */
    public void deleteOldestEntries() {
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_TRUNCATE, (Connection connection) -> {
            Optional<Long> truncationTimestamp = retrieveTruncationTimestamp(connection);
            truncationTimestamp.ifPresent(maxArchivalTime -> {
                truncateRowsBefore(connection, maxArchivalTime);
            });
            return true;
        }));
    }

    private void truncateRowsBefore(Connection connection, Long maxArchivalTime) {
        new SqlPreparedStatement<Boolean>(connection, statements.deleteOlderThan()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setLong(1, maxArchivalTime);
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * The row limit goes into the query text instead of being bound as a parameter. The first
     * column is read as a long, and JDBC getLong returns 0 for SQL NULL.
     */
    private Optional<Long> retrieveTruncationTimestamp(Connection connection) {
        return new SingleValueSqlPreparedStatement<Long>(connection,
                statements.selectTruncationTimestamp(truncationRowLimit)) {
            @Override
            protected Long createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getLong(1);
            }

        }.perform();
    }

    @Override
    public Page<Activity> list(int offset, int pageSize, ArtifactEventStorageFilter filter) {
        // Offset must be 0 or more and pageSize between 1 and 50; for example, pageSize 0 or 51
        // throws IllegalArgumentException before any SQL runs.
        checkArgument(offset >= 0, "offset must be >= 0");
        checkPageSize(pageSize);
        checkFilter(filter);

        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, (Connection connection) -> {
            return list(connection, offset, pageSize, filter);
        }));
    }

    /**
     * The total counts every row that matches the filter, whatever the offset and pageSize are, so
     * it can be larger than the number of items returned.
     */
    private Page<Activity> list(Connection connection, int offset, int pageSize, ArtifactEventStorageFilter filter) {
        // Get total
        long total = countTotal(connection, filter);

        // Get Items
        List<Activity> items = selectItems(connection, offset, pageSize, filter);

        // Create page
        return Page.create((int) total, offset, items);
    }

    private List<Activity> selectItems(Connection connection, int offset, int pageSize,
            ArtifactEventStorageFilter filter) {
        // Filter values are bound from index 1 before the base class runs the query, and only the
        // id column is read.
        List<String> ids = new MultiValueSqlPreparedStatement<String>(connection, statements.selectItems(filter,
                offset, pageSize)) {
            @Override
            protected String createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getString(1);
            }

            @Override
            protected List<String> perform(PreparedStatement statement) throws SQLException {
                prepareStatementWithFilter(statement, 1, filter);
                return super.perform(statement);
            }

        }.perform();

        // Each id is loaded by its own query, keeping the order the ids came back in. An id whose
        // row is no longer found yields empty and is dropped, so a page can hold fewer items than
        // ids selected.
        return ids.stream().map(id -> retrieveEntry(connection, id)).filter(e -> e.isPresent()).map(e -> e.get())
                .collect(Collectors.toList());
    }

    private Optional<Activity> retrieveEntry(Connection connection, String entryId) {
        return new SingleValueSqlPreparedStatement<Activity>(connection, statements.selectItem()) {
            @Override
            protected Optional<Activity> perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, entryId);
                return super.perform(statement);
            }

            @Override
            protected Activity createValue(ResultSet resultSet) throws SQLException {
                return serializer.deserialize(SqlClobs.readAndFree(resultSet.getClob(1)));
            }
        }.perform();
    }

    /**
     * Instant.toEpochMilli throws ArithmeticException when the millis overflow a long, as for
     * Instant.MAX. That is rethrown as IllegalArgumentException so callers see a bad-argument
     * failure.
     */
    private long toLongChecked(Instant instant) {
        try {
            return instant.toEpochMilli();
        } catch (ArithmeticException ex) {
            throw new IllegalArgumentException("Instant is further in the future than can be described by Date", ex);
        }
    }

    @Override
    public long retrieveCount(ArtifactEventStorageFilter filter) {
        checkFilter(filter);

        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_COUNT, (Connection connection) -> {
            return countTotal(connection, filter);
        }));
    }

    @Override
    public void remove(final ArtifactEventStorageFilter filter) {
        checkFilter(filter);

        sqlExecutor.execute(NamedSqlOperation.create(
                METRICS_NAME_REMOVE,
                connection -> new SqlPreparedStatement<Boolean>(connection, statements.delete(filter)) {
                    @Override
                    protected Boolean perform(PreparedStatement statement) throws SQLException {
                        // Binds the same values in the same order as count and list do for this
                        // filter.
                        prepareStatementWithFilter(statement, 1, filter);
                        statement.executeUpdate();
                        return true;
                    }
                }.perform()));
    }

    private void checkFilter(ArtifactEventStorageFilter filter) {
        checkNotNull(filter, "Must provide a filter");
    }

    /**
     * Calls get() on the result, so a count query that returns no row throws
     * NoSuchElementException.
     */
    private Long countTotal(Connection connection, ArtifactEventStorageFilter filter) {
        return new SingleValueSqlPreparedStatement<Long>(connection, statements.count(filter)) {
            @Override
            protected Optional<Long> perform(PreparedStatement statement) throws SQLException {
                prepareStatementWithFilter(statement, 1, filter);
                return super.perform(statement);
            }

            @Override
            protected Long createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getLong(1);
            }
        }.perform().get();
    }

    /**
     * Binding order is fixed and must match the placeholders the statements object emits for the
     * same filter: each integration id, then the text pattern, then created start and end. For
     * example, two ids, the text Foo and a time frame bind indexes 1 and 2 to the ids, 3 to %foo%,
     * 4 to the start millis and 5 to the end millis.
     */
    private void prepareStatementWithFilter(PreparedStatement statement, int bindIndex,
            ArtifactEventStorageFilter filter) throws SQLException {
        int index = bindIndex;
        if (filter.getIntegrationIds().isPresent()) {
            for (String integrationId : filter.getIntegrationIds().get()) {
                statement.setString(index++, integrationId);
            }
        }
        if (filter.getText().isPresent()) {
            // Locale.ENGLISH keeps lowercasing independent of the default locale, and the
            // surrounding % signs let the pattern match the text anywhere in the value.
            statement.setString(index++, "%" + filter.getText().get().toLowerCase(Locale.ENGLISH) + "%");
        }
        if (filter.getCreatedTimeFrame().isPresent()) {
            statement.setLong(index++, toLongChecked(filter.getCreatedTimeFrame().get().getStart()));
            statement.setLong(index++, toLongChecked(filter.getCreatedTimeFrame().get().getEnd()));
        }
    }

    private void checkPageSize(int pageSize) {
        checkArgument(pageSize >= 1, "pageSize must be >= 1");
        checkArgument(pageSize <= MAX_PAGE_SIZE, "pageSize must be <= %s", MAX_PAGE_SIZE);
    }

}
