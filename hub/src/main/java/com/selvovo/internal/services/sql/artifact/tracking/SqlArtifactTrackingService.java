/*
 * Records when each artifact handle was last seen for an integration, in SQL tables, and answers
 * whether a handle is tracked, removes tracking, and visits handles tracked before a given instant
 * within chosen collections. Each public call checks its arguments, then runs a connection
 * callback through the SQL executor under its own metrics name. Storing tries an update first and
 * inserts a row only when the update did not hit exactly one row; the insert uses an artifact
 * reference id from the reference storage service. The flavor of SQL statements decides two
 * behaviours: MySQL updates by reference id, and a Derby data source makes visits buffer handles
 * before passing them on.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.sql.NamedSqlOperation.create;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.artifact.ArtifactHandleVisitor;
import com.selvovo.services.artifact.ArtifactTrackingService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.sql.DataSource;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactTrackingService implements ArtifactTrackingService {

    /**
     * Every operation's metrics name is this class-based name plus a suffix, so the four timings
     * share one prefix.
     */
    static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactTrackingService.class);
    private static final MetricsName METRICS_NAME_VISIT_HANDLES_BEFORE = MetricsName.name(BASE_METRICS_NAME,
            "visitArtifactHandlesBefore");
    private static final MetricsName METRICS_NAME_VISIT_HANDLES_REMOVE = MetricsName.name(BASE_METRICS_NAME, "remove");
    private static final MetricsName METRICS_NAME_STORE = MetricsName.name(BASE_METRICS_NAME, "store");
    private static final MetricsName METRICS_NAME_TRACKED_ARTIFACT = MetricsName.name(BASE_METRICS_NAME, "isTracked");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlArtifactTrackingStatements statements;
    private final ArtifactHandleSerializer handleSerializer;
    private final DataSource dataSource;
    /**
     * Turns a CacheKey built from a handle into the text compared with the stored artifact handle
     * key.
     */
    private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
    private final SqlArtifactReferenceStorageService artifactReferenceStorageService;
    private final TransactionalExecutor transactionalExecutor;

    @Inject
    SqlArtifactTrackingService(final SqlOperationExecutor sqlExecutor,
                               final SqlArtifactTrackingStatements statements,
                               final ArtifactHandleSerializer handleSerializer,
                               final DataSource dataSource,
                               final SqlArtifactReferenceStorageService artifactReferenceStorageService,
                               final TransactionalExecutor transactionalExecutor) {
        this.sqlExecutor = checkNotNull(sqlExecutor);
        this.statements = checkNotNull(statements);
        this.handleSerializer = checkNotNull(handleSerializer);
        this.dataSource = dataSource;
        this.artifactReferenceStorageService = artifactReferenceStorageService;
        this.transactionalExecutor = checkNotNull(transactionalExecutor);
    }

    /**
     * Bundles the instant and optional collection id into one value object and hands it to the
     * private store.
     */
    @Override
    public void store(final Integration integration,
                      final ArtifactHandle handle,
                      final Instant instant,
                      final Optional<String> collectionId) {
        checkNotNull(integration, "Must provide an integration");
        checkNotNull(handle, "Must provide an artifactHandle");
        checkNotNull(instant, "Must provide an instant");
        checkNotNull(collectionId, "Must provide a collection id");
        String integrationId = integration.getId();
        InstantWithCollectionId instantWithCollectionId = new InstantWithCollectionId(instant, collectionId);
        store(integrationId, handle, instantWithCollectionId);
    }

    @Override
    public void visitArtifactHandlesBefore(final Integration integration,
                                           final Instant instant,
                                           final Set<String> collectionIds,
                                           final ArtifactHandleVisitor visitor) {
        checkNotNull(integration, "Must provide an integration");
        checkNotNull(instant, "Must provide an instant");
        checkNotNull(collectionIds, "Must provide set of collection ids");
        // An empty set is rejected with IllegalArgumentException before any SQL runs, because the
        // outdated query expects at least one collection id.
        checkArgument(collectionIds.size() > 0, "Must provide a non-empty set of collection ids");
        checkNotNull(visitor, "Must provide a visitor");
        // The caller's visitor is wrapped first, so the choice between direct and buffered
        // delivery is made before the query starts.
        sqlExecutor.execute(create(METRICS_NAME_VISIT_HANDLES_BEFORE,
                t -> visitOutdatedArtifacts(t, integration, instant, collectionIds, createSqlVisitor(visitor))));
    }

    private Boolean visitOutdatedArtifacts(final Connection connection,
                                           final Integration integration,
                                           final Instant instant,
                                           final Set<String> collectionIdSet,
                                           final SqlArtifactHandleVisitor visitor) {
        // Copying the set into a list fixes one iteration order, so the placeholders built by
        // selectOutdated and the indices bound below refer to the same ids.
        List<String> collectionIds = ImmutableList.copyOf(collectionIdSet);
        Boolean succeeded = new SqlPreparedStatement<Boolean>(connection, statements.selectOutdated(collectionIds)) {

            @Override
            protected Boolean perform(final PreparedStatement sqlStatement) throws SQLException {
                sqlStatement.setString(1, integration.getId());
                sqlStatement.setLong(2, instant.toEpochMilli());
                // Collection ids fill placeholders from index 3 on; with two ids, they are bound
                // at indices 3 and 4 after the integration id at 1 and the epoch millis at 2.
                for (int i = 0; i < collectionIds.size(); i++) {
                    sqlStatement.setString(i + 3, collectionIds.get(i));
                }

                return SqlStatementSupport
                        .executeQuery(
                                sqlStatement,
                                rs -> {
                                    while (rs.next()) {
                                        ArtifactHandle handle = handleSerializer.deserialize(rs.getString(1));
                                        // A false from the visitor stops reading rows and makes
                                        // the whole query report false.
                                        if (!visitor.accept(handle)) {
                                            return false;
                                        }
                                    }

                                    return true;
                                });
            }

        }.perform();
        // Runs after the statement has finished, so a buffering visitor delivers its handles only
        // once the result set is no longer being read.
        visitor.completeVisit();
        return succeeded;
    }

    /**
     * A Derby data source gets the buffering visitor; any other data source gets a method
     * reference that passes each row straight to the caller's visitor, which can then stop the
     * scan early.
     */
    private SqlArtifactHandleVisitor createSqlVisitor(final ArtifactHandleVisitor visitor) {

        if (DataSourceMatchers.derby().matches(dataSource)) {
            return new InMemoryArtifactHandleVisitor(visitor);
        }
        return visitor::accept;
    }

    @Override
    public void remove(final Integration integration, final ArtifactHandle handle) {
        checkNotNull(integration, "Must provide an integration");
        checkNotNull(handle, "Must provide an artifactHandle");

        remove(integration.getId(), handle);
    }

    private void remove(final String integrationId, final ArtifactHandle handle) {
        // The delete runs inside the transactional executor's independent transaction; the true
        // return only satisfies the callable.
        transactionalExecutor.invokeInIndependentTransaction(() -> {
            sqlExecutor.execute(create(METRICS_NAME_VISIT_HANDLES_REMOVE, t -> remove(t, integrationId, handle)));
            return true;
        });
    }

    private Boolean remove(final Connection connection, final String integrationId, final ArtifactHandle handle) {
        return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

            @Override
            protected Boolean perform(final PreparedStatement sqlStatement) throws SQLException {
                sqlStatement.setString(1, integrationId);
                // The row is found by integration id plus the serialized cache key of the handle,
                // in the order the delete statement's contract gives.
                sqlStatement.setString(2, createArtifactHandleKey(handle));
                sqlStatement.execute();
                return true;
            }

        }.perform();
    }

    @Override
    public boolean isTracked(final Integration integration, final ArtifactHandle handle) {
        checkNotNull(integration, "Must provide an integration");
        checkNotNull(handle, "Must provide an artifactHandle");

        // Unboxes the Boolean produced by the callback to give the primitive result.
        return sqlExecutor.execute(
                create(METRICS_NAME_TRACKED_ARTIFACT, t -> isTracked(t, integration.getId(), handle)));
    }

    private boolean isTracked(final Connection connection, final String integrationId, final ArtifactHandle handle) {

        Optional<Integer> queryResult = new SingleValueSqlPreparedStatement<Integer>(connection, statements.isTracked()) {

            @Override
            protected void bindParameters(final PreparedStatement sqlStatement) throws SQLException {
                sqlStatement.setString(1, integrationId);
                sqlStatement.setString(2, createArtifactHandleKey(handle));

            }

            @Override
            protected Integer createValue(final ResultSet rs) throws SQLException {
                return rs.getInt(1);
            }

        }.perform();
        // The isTracked statement selects 1 for a tracked pair and 0 otherwise; if no row comes
        // back, Optional.get throws NoSuchElementException.
        return queryResult.get() == 1;
    }

    private void store(final String integrationId,
                       final ArtifactHandle handle,
                       final InstantWithCollectionId instant) {
        // The callback returns true only so the executor has a value; failures surface through the
        // executor.
        sqlExecutor.execute(create(METRICS_NAME_STORE, t -> {
            insertOrUpdate(t, integrationId, handle, instant);
            return true;
        }));
    }

    /**
     * Update-then-insert: a reference id is fetched or created only when the update changed no row
     * or more than one.
     */
    void insertOrUpdate(final Connection connection,
                        final String integrationId,
                        final ArtifactHandle handle,
                        final InstantWithCollectionId instant) {

        boolean nonExisting = !update(connection, integrationId, handle, instant);
        if (nonExisting) {
            String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(integrationId, handle);
            insert(connection, artifactReferenceId, instant);
        }

    }

    /**
     * Binds reference id, epoch millis and collection id in the order the insert statement's
     * contract lists.
     */
    void insert(final Connection connection,
                final String artifactReferenceId,
                final InstantWithCollectionId instant) {

        new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
            @Override
            protected Boolean perform(final java.sql.PreparedStatement sqlStatement) throws java.sql.SQLException {
                sqlStatement.setString(1, artifactReferenceId);
                sqlStatement.setLong(2, instant.instant.toEpochMilli());
                // An empty collection id is stored as SQL NULL.
                sqlStatement.setString(3, instant.collectionId.orElse(null));
                sqlStatement.executeUpdate();
                return true;
            }
        }.perform();

    }

    /**
     * Returns true only when the update touched exactly one row, which is what keeps
     * insertOrUpdate from inserting a second row.
     */
    boolean update(final Connection connection,
                   final String integrationId,
                   final ArtifactHandle handle,
                   final InstantWithCollectionId instant) {
        // For MySQL the reference id is fetched or created first and the row is updated by that
        // id, so this path may create a reference even when no tracking row exists yet.
        if (isTwoPhaseUpdateRequired()) {
            String referenceId = artifactReferenceStorageService.getOrCreateId(integrationId, handle);
            return update(connection, referenceId, instant);
        }
        String handleKey = createArtifactHandleKey(handle);

        boolean updated = new SqlPreparedStatement<Boolean>(connection, statements.update()) {
            @Override
            protected Boolean perform(final java.sql.PreparedStatement sqlStatement) throws java.sql.SQLException {
                sqlStatement.setLong(1, instant.instant.toEpochMilli());
                sqlStatement.setString(2, instant.collectionId.orElse(null));
                sqlStatement.setString(3, integrationId);
                // Parameters 3 and 4 identify the row by integration id and handle key, matching
                // the four-parameter update contract.
                sqlStatement.setString(4, handleKey);
                int count = sqlStatement.executeUpdate();
                return count == 1;
            }
        }.perform();
        return updated;
    }

    /**
     * Binds the reference id as the third and last parameter instead of the integration id and
     * handle key pair.
     */
    private boolean update(final Connection connection,
                           final String artifactReferenceId,
                           final InstantWithCollectionId instant) {
        boolean updated = new SqlPreparedStatement<Boolean>(connection, statements.update()) {
            @Override
            protected Boolean perform(final java.sql.PreparedStatement sqlStatement) throws java.sql.SQLException {
                sqlStatement.setLong(1, instant.instant.toEpochMilli());
                sqlStatement.setString(2, instant.collectionId.orElse(null));
                sqlStatement.setString(3, artifactReferenceId);
                int count = sqlStatement.executeUpdate();
                return count == 1;
            }
        }.perform();
        return updated;
    }

    private String createArtifactHandleKey(final ArtifactHandle handle) {
        return cacheKeySerializer.serialize(CacheKey.create(handle));
    }

    /**
     * The MySQL flag reported by the chosen statements is the only thing that selects the update
     * by reference id.
     */
    private boolean isTwoPhaseUpdateRequired() {
        return statements.isMySql();
    }

    /**
     * Lombok generates a constructor that throws NullPointerException for a null instant or
     * Optional, and value-based equals and hashCode.
     */
    @EqualsAndHashCode
    @RequiredArgsConstructor
    static class InstantWithCollectionId {
        @NonNull
        private final Instant instant;
        @NonNull
        private final Optional<String> collectionId;

    }

    /**
     * The SQL-side visitor: accept is called for each row while the result set is open, and
     * completeVisit once after the query ends, doing nothing by default.
     */
    private interface SqlArtifactHandleVisitor {

        boolean accept(ArtifactHandle handle);

        default void completeVisit() {
        }

    }

    /**
     * Collects every handle while the query runs, always answering true, and forwards them to the
     * real visitor only in completeVisit.
     */
    private static final class InMemoryArtifactHandleVisitor implements SqlArtifactHandleVisitor {

        private final ArtifactHandleVisitor delegate;
        /**
         * Grows with the whole result of the query, since nothing is delivered until the visit
         * completes.
         */
        List<ArtifactHandle> handles = new ArrayList<>();

        private InMemoryArtifactHandleVisitor(final ArtifactHandleVisitor delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean accept(final ArtifactHandle handle) {
            handles.add(handle);
            return true;
        }

        @Override
        public void completeVisit() {
            // Forwards in row order and stops at the first handle the delegate rejects; the rest
            // of the buffer is never delivered.
            for (ArtifactHandle h : handles) {
                if (!delegate.accept(h)) {
                    return;
                }
            }
        }
    }

}
