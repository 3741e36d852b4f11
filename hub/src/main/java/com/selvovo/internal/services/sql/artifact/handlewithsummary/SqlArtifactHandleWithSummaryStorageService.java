/*
 * Stores a formatted id, summary and location for each artifact, keyed by the id that the artifact
 * reference storage assigns to its handle. A store hands both an update and an insert statement to
 * an upsert shim, inside an independent transaction and while holding this instance's fair lock.
 * Retrieval and single-handle deletion identify rows by the serialized cache key of the handle,
 * which the SQL joins to ARTIFACT_REFERENCE, whereas repository deletion uses the stored
 * repository id. All SQL text comes from the injected dialect statements, and each operation runs
 * through the SQL operation executor under its own metrics name.
 */
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlUpsertShimOperation;
import com.selvovo.hub.sql.statement.PotentialDuplicateInsertPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class SqlArtifactHandleWithSummaryStorageService implements ArtifactHandleWithSummaryStorageService {

    /**
     * Maximum number of handles per DELETE statement, so removing 1,200 handles runs statements
     * with 500, 500 and 200 keys, bounding each IN list.
     */
    private static final int BATCH_SIZE = 500;

    /**
     * Parent name for the per-operation metrics below, each reported under its own child name such
     * as store or retrieve.
     */
    private final static MetricsName BASE_METRICS_NAME = MetricsName.name(
            SqlArtifactHandleWithSummaryStorageService.class, new String[0]);
    private final static MetricsName STORE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "store");
    private final static MetricsName UPDATE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "update");
    private final static MetricsName RETRIEVE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "retrieve");
    private final static MetricsName DELETE_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME, "delete");
    private final static MetricsName DELETE_BY_REPOSITORY_METRICS_NAME = MetricsName.name(BASE_METRICS_NAME,
            "delete-by-repository");

    private final SqlOperationExecutor sqlOperationExecutor;
    private final SqlArtifactHandleWithSummaryStorageStatements statements;
    /**
     * Not injected; cacheKey uses it to turn handles into the key strings the SQL compares.
     */
    private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
    private final ArtifactHandleSerializer handleSerializer;
    private final SqlArtifactReferenceStorageService artifactReferenceStorage;
    /**
     * Fair lock, so the longest-waiting thread acquires it first; only storeTemporarily takes it,
     * while reads and deletes run without it.
     */
    private final ReentrantLock lock = new ReentrantLock(true);

    private final TransactionalExecutor transactionalExecutor;

    @Inject
    SqlArtifactHandleWithSummaryStorageService(final SqlOperationExecutor sqlOperationExecutor,
            final SqlArtifactHandleWithSummaryStorageStatements statements,
            final ArtifactHandleSerializer handleSerializer,
            final SqlArtifactReferenceStorageService artifactReferenceStorage,
            final TransactionalExecutor transactionalExecutor) {
        this.sqlOperationExecutor = checkNotNull(sqlOperationExecutor);
        this.statements = checkNotNull(statements);
        this.handleSerializer = checkNotNull(handleSerializer);
        this.artifactReferenceStorage = artifactReferenceStorage;
        this.transactionalExecutor = transactionalExecutor;
    }

    @Override
    public void storeTemporarily(ArtifactHandleWithSummary handleWithSummary) {
        checkNotNull(handleWithSummary, "must provide handleWithSummary");
        // The reference id is looked up or created before the lock is taken, so that call is not
        // serialised by the lock.
        String artifactReferenceId = artifactReferenceStorage.getOrCreateId(handleWithSummary.getArtifactHandle());
        try {
            lock.lock();
            // The lock is held across the whole transaction, so two stores on this instance never
            // run their upserts concurrently.
            transactionalExecutor.invokeInIndependentTransaction(() -> {
                // Both statements are built as functions of a connection and use the same
                // reference id; the update reports success only when exactly one row changed.
                SqlUpsertShimOperation.performWith(sqlOperationExecutor)
                        .updateWithStatement(UPDATE_METRICS_NAME, updateStatement(artifactReferenceId, handleWithSummary))
                        .insertWithStatement(STORE_METRICS_NAME,
                                createStatement(artifactReferenceId, handleWithSummary)).performUpsert();
                // The lambda returns a value only because the executor's functional interface
                // requires one; the result is ignored.
                return null;
            });
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Optional<ArtifactHandleWithSummary> retrieve(ArtifactHandle handle) {
        checkNotNull(handle, "must provide handle");
        // Each call queries the database; nothing is cached in this service.
        final Optional<ArtifactHandleWithSummary> artifactHandleFromDB = select(handle);
        return artifactHandleFromDB;
    }

    @Override
    public void remove(Set<ArtifactHandle> handles) {
        checkNotNull(handles, "must provide handles");
        // An empty set returns without touching the database, which also avoids building an empty
        // IN list.
        if (!handles.isEmpty()) {
            // Every batch runs on the one connection the executor supplies for this named
            // operation; returning true only signals completion.
            sqlOperationExecutor.execute(NamedSqlOperation.<Boolean>create(DELETE_METRICS_NAME, connection -> {
                for (List<ArtifactHandle> batch : Iterables.partition(handles, BATCH_SIZE)) {
                    removeBatch(batch, connection);
                }
                return true;
            }));
        }
    }

    @Override
    public void removeByRepository(ArtifactRepository repository) {
        checkNotNull(repository, "must provide repository");

        sqlOperationExecutor.execute(NamedSqlOperation.<Boolean>create(DELETE_BY_REPOSITORY_METRICS_NAME, connection -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.deleteByRepository()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // Matches the REPOSITORY_ID that createStatement fills from the handle's
                    // repository handle id, so only rows stored under that repository are removed.
                    statement.setString(1, repository.toHandle().getId());
                    statement.executeUpdate();
                    return true;
                }
            }.perform();
        }));
    }

    private void removeBatch(final List<ArtifactHandle> handles, Connection connection) {
        // Each handle becomes the same serialized cache key that select binds, so deletes and
        // lookups identify artifacts the same way.
        final List<String> cacheKeys = handles.stream().map(handle -> cacheKey(handle)).collect(Collectors.toList());

        new SqlPreparedStatement<Boolean>(connection, statements.delete(cacheKeys)) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                // JDBC placeholders are 1-based, so key i goes to index i + 1; a batch of three
                // keys fills indexes 1 to 3.
                for (int i = 0; i < cacheKeys.size(); i++) {
                    statement.setString(i + 1, cacheKeys.get(i));
                }
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    private Function<Connection, PotentialDuplicateInsertPreparedStatement> createStatement(
            String artifactReferenceId, ArtifactHandleWithSummary handleWithSummary) {
        return connection -> {
            return new PotentialDuplicateInsertPreparedStatement(connection, statements.insert()) {

                @Override
                protected void prepareStatement(PreparedStatement statement) throws SQLException {
                    statement.setString(1, artifactReferenceId);
                    statement.setString(2, handleWithSummary.getFormattedId());
                    // The handle's label is written to the SUMMARY column and returned as the
                    // summary when select reads the row back.
                    statement.setString(3, handleWithSummary.getLabel());
                    // getUriString passes null through, so an absent location is bound as null.
                    statement.setString(4, getUriString(handleWithSummary.getLocation()));
                    // The repository id is stored here so that removeByRepository can delete rows
                    // without the reference table.
                    statement.setString(5, handleWithSummary.getArtifactHandle().getRepositoryHandle().getId());
                }
            };
        };
    }

    private Function<Connection, SqlPreparedStatement<Boolean>> updateStatement(String id,
            ArtifactHandleWithSummary handleWithSummary) {
        return connection -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.update()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    statement.setString(1, handleWithSummary.getFormattedId());
                    statement.setString(2, handleWithSummary.getLabel());
                    statement.setString(3, getUriString(handleWithSummary.getLocation()));
                    statement.setString(4, id);
                    // True only when exactly one row matched the reference id; zero rows means no
                    // entry exists yet for that reference.
                    return statement.executeUpdate() == 1;
                }
            };
        };
    }

    private Optional<ArtifactHandleWithSummary> select(final ArtifactHandle handle) {
        // The key is computed once, outside the executor, and bound as the only parameter of the
        // select.
        final String handleKey = cacheKey(handle);
        return sqlOperationExecutor.execute(NamedSqlOperation.<Optional<ArtifactHandleWithSummary>>create(
                RETRIEVE_METRICS_NAME, connection -> {
                    return new SingleValueSqlPreparedStatement<ArtifactHandleWithSummary>(connection,
                            statements.select()) {
                        @Override
                        protected Optional<ArtifactHandleWithSummary> perform(PreparedStatement statement)
                                throws SQLException {
                            statement.setString(1, handleKey);
                            // The key must be bound before the superclass executes the statement
                            // and builds the Optional result.
                            return super.perform(statement);
                        }

                        @Override
                        protected ArtifactHandleWithSummary createValue(ResultSet resultSet) throws SQLException {
                            // Column 1 holds the handle string from ARTIFACT_REFERENCE, and it is
                            // deserialized rather than reusing the caller's handle.
                            final ArtifactHandle handleFromDb = handleSerializer.deserialize(resultSet.getString(1));
                            final String formattedId = resultSet.getString(2);
                            final String summary = resultSet.getString(3);
                            // A NULL location column becomes a null URI instead of passing null to
                            // URI.create; a malformed stored string makes URI.create throw
                            // IllegalArgumentException.
                            final URI location = Optional.ofNullable(resultSet.getString(4)).map(URI::create)
                                    .orElse(null);
                            return ArtifactHandleWithSummary.create(handleFromDb, formattedId, location, summary);
                        }
                    }.perform();
                }));
    }

    /**
     * Builds a CacheKey from the handle and serializes it; the statements compare this string with
     * ARTIFACT_HANDLE_KEY.
     */
    private String cacheKey(ArtifactHandle handle) {
        return cacheKeySerializer.serialize(CacheKey.create(handle));
    }

    @Nullable
    private String getUriString(@Nullable URI location) {
        // Maps null to null and any other URI to its string form, which select parses back with
        // URI.create.
        return Optional.ofNullable(location).map(URI::toString).orElse(null);
    }

}
