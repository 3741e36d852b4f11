/*
 * Persists activity counters to SQL, one row per integration, target repository, artifact model
 * and bucket start time. A store call reads any existing row for that key and either inserts the
 * counter or overwrites the row with the merged totals. The read and the write run in one named
 * operation through the executor, under a striped lock keyed by the counter. List and sum queries
 * take their SQL text from the statements component, which adds optional filter clauses or a
 * grouping column. Parameter binding here must follow the placeholder order of that generated SQL.
 */
package com.selvovo.internal.hub.activity.metrics.sql;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Striped;
import com.selvovo.hub.activity.metrics.ActivityCount;
import com.selvovo.hub.activity.metrics.ActivityMetricsFilter;
import com.selvovo.hub.activity.metrics.ActivityMetricsStorageService;
import com.selvovo.hub.activity.metrics.ActivityParticipant;
import com.selvovo.hub.activity.metrics.ActivityTimeBucketCounter;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.Lock;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Implements the storage service over a SQL operation executor. Each public method runs its JDBC
 * work inside a named operation, so the executor can record store, list and sum under separate
 * metric names.
 */
@Component
public class SqlActivityMetricsStorageService implements ActivityMetricsStorageService {

    /**
     * Metric names are derived from this class name plus a suffix for each operation.
     */
    private static final MetricsName BASE_NAME = MetricsName.name(SqlActivityMetricsStorageService.class);
    private static final MetricsName METRICS_NAME_STORE = MetricsName.name(BASE_NAME, "store");
    private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_NAME, "list");
    private static final MetricsName METRICS_NAME_SUM = MetricsName.name(BASE_NAME, "sum");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlActivityMetricsStorageServiceStatements statements;
    /**
     * Keeps 20 lock stripes, created lazily and held weakly. Distinct keys may hash to the same
     * stripe, which only serializes more calls than strictly needed. These locks order concurrent
     * store calls within this process only.
     */
    private final Striped<Lock> locks = Striped.lazyWeakLock(20);

    @Inject
    SqlActivityMetricsStorageService(SqlOperationExecutor sqlExecutor,
            SqlActivityMetricsStorageServiceStatements statements) {
        this.sqlExecutor = checkNotNull(sqlExecutor);
        this.statements = checkNotNull(statements);
    }

    @Override
    public void store(ActivityTimeBucketCounter counter) {
        checkNotNull(counter, "Must provide counter");

        Lock lock = lockOf(counter);
        lock.lock();

        try {
            sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_STORE, connection -> {
                // An empty result means no row exists yet for this integration, repository, model
                // and start time.
                Optional<ActivityTimeBucketCounter> existingCounter = select(connection, counter);

                if (existingCounter.isPresent()) {
                    update(connection, combine(existingCounter.get(), counter));
                } else {
                    insert(connection, counter);
                }

                // The returned value only satisfies the operation's return type; callers of store
                // ignore it.
                return true;
            }));
        } finally {
            lock.unlock();
        }

    }

    /**
     * Adds two counters for the same bucket. It throws IllegalArgumentException if the
     * integration, repository or model ids differ; start times are not compared, and the original
     * start is kept. The result takes the later end time and the summed counts. For example, an
     * original with end 10:05, 3 created and 1 updated, plus a counter with end 10:07, 2 created
     * and 0 updated, gives end 10:07, 5 created and 1 updated.
     */
    ActivityTimeBucketCounter combine(ActivityTimeBucketCounter originalCounter, ActivityTimeBucketCounter counter) {
        checkArgument(originalCounter.getIntegrationId().equals(counter.getIntegrationId()),
                "Cannot combine buckets with different integrations: %s, %s", originalCounter.getIntegrationId(),
                counter.getIntegrationId());
        checkArgument(originalCounter.getTargetRepositoryId().equals(counter.getTargetRepositoryId()),
                "Cannot combine buckets with different target repositories: %s, %s",
                originalCounter.getTargetRepositoryId(), counter.getTargetRepositoryId());
        checkArgument(originalCounter.getArtifactModelId().equals(counter.getArtifactModelId()),
                "Cannot combine buckets with different models: %s, %s", originalCounter.getArtifactModelId(),
                counter.getArtifactModelId());

        Instant endTime = originalCounter.getEndTime();

        if (counter.getEndTime().isAfter(endTime)) {
            endTime = counter.getEndTime();
        }

        return ActivityTimeBucketCounter.create(originalCounter.getIntegrationId(),
                originalCounter.getTargetRepositoryId(), originalCounter.getArtifactModelId(),
                originalCounter.getStartTime(), endTime,
                originalCounter.getArtifactsCreated() + counter.getArtifactsCreated(),
                originalCounter.getArtifactsUpdated() + counter.getArtifactsUpdated());
    }

    /**
     * Overwrites the end time and both counts of the row matched by the four key columns. Indexes
     * 1 to 3 are the SET values and 4 to 7 the WHERE keys, so they must follow the placeholder
     * order in update-activity-count.sql.
     */
    private void update(Connection connection, final ActivityTimeBucketCounter counter) {
        new SqlPreparedStatement<Boolean>(connection, statements.update()) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setLong(1, counter.getEndTime().toEpochMilli());
                statement.setLong(2, counter.getArtifactsCreated());
                statement.setLong(3, counter.getArtifactsUpdated());

                statement.setString(4, counter.getIntegrationId());
                statement.setString(5, counter.getTargetRepositoryId());
                statement.setString(6, counter.getArtifactModelId());
                statement.setLong(7, counter.getStartTime().toEpochMilli());

                statement.executeUpdate();

                return true;
            }

        }.perform();
    }

    private Lock lockOf(ActivityTimeBucketCounter counter) {
        return locks.get(lockKey(counter));
    }

    /**
     * The key leaves out the artifact model id, so counters that differ only by model share a
     * lock. Example: integration "a", repository "r", start 1000 ms gives "a:r:1000".
     */
    String lockKey(ActivityTimeBucketCounter counter) {
        return counter.getIntegrationId() + ":" + counter.getTargetRepositoryId() + ":"
                + counter.getStartTime().toEpochMilli();
    }

    /**
     * Looks up the single existing row for the counter's full key. The four bindings must match
     * the placeholders of the select-by-integration-repository-and-start SQL.
     */
    private Optional<ActivityTimeBucketCounter> select(Connection connection, final ActivityTimeBucketCounter counter) {
        return new SingleValueSqlPreparedStatement<ActivityTimeBucketCounter>(connection,
                statements.selectByIntegrationRepositoryAndStart()) {

            @Override
            protected void bindParameters(PreparedStatement statement) throws SQLException {

                statement.setString(1, counter.getIntegrationId());
                statement.setString(2, counter.getTargetRepositoryId());
                statement.setString(3, counter.getArtifactModelId());
                statement.setLong(4, counter.getStartTime().toEpochMilli());
            }

            @Override
            protected ActivityTimeBucketCounter createValue(ResultSet rs) throws SQLException {
                return toCounter(rs);
            }

        }.perform();
    }

    /**
     * Writes a new row. Times are stored as epoch milliseconds, in the column order that toCounter
     * later reads back.
     */
    private void insert(Connection connection, final ActivityTimeBucketCounter counter) {
        new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, counter.getIntegrationId());
                statement.setString(2, counter.getTargetRepositoryId());
                statement.setString(3, counter.getArtifactModelId());

                statement.setLong(4, counter.getStartTime().toEpochMilli());
                statement.setLong(5, counter.getEndTime().toEpochMilli());

                statement.setLong(6, counter.getArtifactsCreated());
                statement.setLong(7, counter.getArtifactsUpdated());

                statement.executeUpdate();

                return true;
            }

        }.perform();
    }

    @Override
    public List<ActivityTimeBucketCounter> list(ActivityMetricsFilter filter) {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, connection -> {
            return new MultiValueSqlPreparedStatement<ActivityTimeBucketCounter>(connection,
                    statements.list(filter)) {

                @Override
                protected void bindParameters(PreparedStatement statement) throws SQLException {
                    // The first two placeholders are always the date bounds. The index then
                    // advances only for filter ids that are present, which matches statements.list
                    // adding an "AND column = ?" clause only for those ids, in the same order.
                    int index = 1;
                    statement.setLong(index++, toStartOfDayMillis(filter.getStartDate()));
                    statement.setLong(index++, toNextDayMillis(filter.getEndDate()));

                    if (filter.getIntegrationId().isPresent()) {
                        statement.setString(index++, filter.getIntegrationId().get());
                    }

                    if (filter.getTargetRepositoryId().isPresent()) {
                        statement.setString(index++, filter.getTargetRepositoryId().get());
                    }

                    if (filter.getArtifactModelId().isPresent()) {
                        statement.setString(index++, filter.getArtifactModelId().get());
                    }
                }

                @Override
                protected ActivityTimeBucketCounter createValue(ResultSet rs) throws SQLException {
                    return toCounter(rs);
                }

            }.perform();
        }));

    }

    /*
     * Note that column indexes start from 1
     */
    private ActivityTimeBucketCounter toCounter(ResultSet rs) throws SQLException {
        String integrationId = rs.getString(1);
        String targetRepositoryId = rs.getString(2);
        String artifactModelId = rs.getString(3);
        Instant startTime = Instant.ofEpochMilli(rs.getLong(4));
        Instant endTime = Instant.ofEpochMilli(rs.getLong(5));
        long artifactsCreated = rs.getLong(6);
        long artifactsUpdated = rs.getLong(7);

        return ActivityTimeBucketCounter.create(integrationId, targetRepositoryId, artifactModelId, startTime, endTime,
                artifactsCreated, artifactsUpdated);
    }

    private long toStartOfDayMillis(LocalDate date) {
        return date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private long toNextDayMillis(LocalDate date) {
        return date.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /**
     * Totals the created and updated counts per integration or per target repository, depending on
     * the participant. The participant picks the column substituted into the select-sum SQL, and
     * each result row becomes one ActivityCount.
     */
    @Override
    public List<ActivityCount> sum(ActivityParticipant activityParticipant) {
        checkNotNull(activityParticipant, "Must provide activityParticipant");

        return sqlExecutor.execute(
                NamedSqlOperation.create(METRICS_NAME_SUM, connection -> {
                    String query = statements.sum(activityParticipant);
                    ImmutableList.Builder<ActivityCount> builder = ImmutableList.builder();

                    SqlStatementSupport.executeQueryAndIterateResults(connection, query, rs -> {
                        /*
                         * Note that we have to index the columns starting at 1
                         */
                        String acitivyParticipantId = rs.getString(1);
                        long artifactsCreated = rs.getLong(2);
                        long artifactsUpdated = rs.getLong(3);

                        ActivityCount count = ActivityCount.create(acitivyParticipantId, artifactsCreated,
                                artifactsUpdated);

                        builder.add(count);
                    });

                    return builder.build();
                }));
    }
}
