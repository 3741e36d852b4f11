/*
 * Decides whether an artifact's revision has changed since it was last stored for an integration,
 * and writes revisions back to the ARTIFACT_REVISION table. A comparison reads the stored revision
 * and its search identifier through revisionCache, which runs the SQL select only when it has no
 * entry. Equal revisions are then classified by that search identifier. A store first resolves the
 * artifact's reference id through artifactStorage and serializes the revision, then writes with
 * the dialect's upsert when one exists, or otherwise an insert that falls back to an update. Both
 * public store methods then evict the cache entry so the next comparison rereads the database.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.serialization.types.RevisionSerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlExceptions;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.internal.services.artifact.event.ChangeDetectionSearchIdentifierManager;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SqlArtifactRevisionStorageService implements ArtifactRevisionStorageService {

    /**
     * Both SQL operations are reported under this class's metrics name, so select and write
     * timings appear as separate children.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactRevisionStorageService.class);
    private static final MetricsName METRICS_NAME_GET_STORED_REVISION = MetricsName.name(BASE_METRICS_NAME,
            "getStoredRevision");
    private static final MetricsName METRICS_NAME_STORE = MetricsName.name(BASE_METRICS_NAME, "store");

    /**
     * UUID to identify revisions that should not be used in change detection.
     */
    static final String UUID_FOR_NON_CHANGE_DETECTION = "09aaea53-66ed-459c-b344-b2a3f3333ffe";

    private final SqlOperationExecutor sqlExecutor;
    /**
     * Holds the SQL text for the active database dialect; upsert() may be empty, and that decides
     * which write path insertOrUpdate takes.
     */
    private final SqlArtifactRevisionStorageStatements statements;
    private final RevisionSerializer revisionSerializer;
    private final CacheKeySerializer cacheKeySerializer;
    private final SqlArtifactReferenceStorageService artifactStorage;
    private final ChangeDetectionSearchIdentifierManager searchIdentifierManager;
    /**
     * Caches lookup results per integration and artifact handle, so every write path must evict
     * the entry it changed.
     */
    private final ArtifactRevisionCache revisionCache;

    private final Logger logger;

    /**
     * The logger passed on is named after the interface, not this class.
     */
    @Inject
    public SqlArtifactRevisionStorageService(SqlOperationExecutor sqlExecutor,
            SqlArtifactRevisionStorageStatements statements, SqlArtifactReferenceStorageService artifactStorage,
            ChangeDetectionSearchIdentifierManager searchIdentifierManager, ArtifactRevisionCache revisionCache) {
        this(sqlExecutor, statements, artifactStorage, searchIdentifierManager, revisionCache, LoggerFactory
                .getLogger(ArtifactRevisionStorageService.class));
    }

    /**
     * Only sqlExecutor and statements are null-checked here; the other collaborators are stored as
     * given.
     */
    SqlArtifactRevisionStorageService(SqlOperationExecutor sqlExecutor,
            SqlArtifactRevisionStorageStatements statements, SqlArtifactReferenceStorageService artifactStorage,
            ChangeDetectionSearchIdentifierManager searchIdentifierManager, ArtifactRevisionCache revisionCache,
            Logger logger) {
        this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
        this.statements = Preconditions.checkNotNull(statements);
        this.artifactStorage = artifactStorage;
        this.searchIdentifierManager = searchIdentifierManager;
        this.logger = logger;
        this.revisionCache = revisionCache;

        cacheKeySerializer = CacheKeySerializer.instance();
        revisionSerializer = RevisionSerializer.instance();
    }

    /**
     * The artifact's own revision is read only after a stored row is found, so an artifact with no
     * stored row is reported NEW without its REVISION attribute being checked.
     */
    @Override
    public CompareResult compareWithStoredArtifact(Integration integration, PartialArtifact artifact) {
        checkIntegrationAndArtifact(integration, artifact);

        Optional<RevisionWithSource> storedRevisionWithSource = retrieveStoredRevision(integration, artifact);
        if (!storedRevisionWithSource.isPresent()) {
            return CompareResult.NEW;
        }

        Revision artifactRevision = getRevision(artifact);

        Revision storedRevision = storedRevisionWithSource.get().getRevision();
        String searchIdentifier = storedRevisionWithSource.get().getSearchIdentifier();

        // Equal revisions are split by the stored search identifier; any difference is CHANGED,
        // whatever search stored the old revision.
        if (artifactRevision.equals(storedRevision)) {
            return compareResultForUnchangedRevision(searchIdentifier);
        }
        logger.trace("Artifact {} detected as changed. Current revision is: {}. Stored revision is: {}.",
                artifact.toHandle(), artifactRevision, storedRevision);

        return CompareResult.CHANGED;
    }

    /**
     * The marker is tested first, so it is never passed to isAborted. For example, the marker
     * gives UNCHANGED_AND_UNVISITED, a null identifier skips the abort check and gives
     * UNCHANGED_FROM_SUCCESSFUL_SEARCH, and an id the manager reports as aborted gives
     * UNCHANGED_FROM_ABORTED_SEARCH.
     */
    private CompareResult compareResultForUnchangedRevision(@Nullable String searchIdentifier) {
        if (UUID_FOR_NON_CHANGE_DETECTION.equals(searchIdentifier)) {
            return CompareResult.UNCHANGED_AND_UNVISITED;
        } else if (searchIdentifier != null && searchIdentifierManager.isAborted(searchIdentifier)) {
            return CompareResult.UNCHANGED_FROM_ABORTED_SEARCH;
        } else {
            return CompareResult.UNCHANGED_FROM_SUCCESSFUL_SEARCH;
        }
    }

    @Override
    public void storeRevisionFromChangeDetection(Integration integration, PartialArtifact artifact, UUID searchIdentifier) {
        // Eviction comes after the write, so if store throws the cached entry is left in place.
        store(integration, artifact, searchIdentifier.toString());
        revisionCache.evict(integration, artifact.toHandle());
    }

    @Override
    public void store(Integration integration, PartialArtifact artifact) {
        // Rows written here carry the marker identifier, so a later compare with an equal revision
        // reports UNCHANGED_AND_UNVISITED.
        store(integration, artifact, UUID_FOR_NON_CHANGE_DETECTION);
        revisionCache.evict(integration, artifact.toHandle());
    }

    private void store(Integration integration, PartialArtifact artifact, final String searchIdentifier) {
        checkIntegrationAndArtifact(integration, artifact);

        // The reference id is resolved, and created if missing, through the reference storage
        // before the revision write's SQL operation starts.
        final String artifactReferenceId = retrieveOrCreateArtifactId(artifact.toHandle(), integration.getId());

        final String revision = revisionSerializer.serialize(artifact.getRevision());

        // The lambda's true result only satisfies the operation's return type and is not used.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_STORE, (Connection connection) -> {
            insertOrUpdate(connection, artifactReferenceId, revision, searchIdentifier);
            return true;
        }));
    }

    /**
     * Reads the REVISION field through getAttributeChecked with Revision as the expected type.
     */
    Revision getRevision(PartialArtifact artifact) {
        return artifact.getAttributeChecked(StandardFields.REVISION, Revision.class);
    }

    /**
     * Parameter 1 is the integration id and parameter 2 is the serialized handle key. Column 1
     * holds the serialized revision and column 2 the search identifier, which may be null.
     */
    private Optional<RevisionWithSource> lookupRevision(Connection connection, final Integration integration,
            final PartialArtifact artifact) {
        SingleValueSqlPreparedStatement<RevisionWithSource> stmt = new SingleValueSqlPreparedStatement<SqlArtifactRevisionStorageService.RevisionWithSource>(
                connection, statements.select()) {
            @Override
            protected Optional<RevisionWithSource> perform(PreparedStatement stmt) throws SQLException {
                stmt.setString(1, integration.getId());
                stmt.setString(2, createArtifactHandleKey(artifact));
                // Parameters are bound before delegating to the base perform, which yields the
                // Optional built from createValue.
                return super.perform(stmt);
            }

            @Override
            protected RevisionWithSource createValue(ResultSet result) throws SQLException {
                String revision = result.getString(1);
                return new RevisionWithSource(revisionSerializer.deserialize(revision), result.getString(2));
            }
        };
        return stmt.perform();
    }

    private void insertOrUpdate(Connection connection, String artifactReferenceId, String revision,
            String searchIdentifier) {
        // Whether an upsert exists depends on the dialect statements chosen for the data source.
        if (statements.upsert().isPresent()) {
            upsert(connection, artifactReferenceId, revision, searchIdentifier);
        } else {
            updateOnInsertFailure(connection, artifactReferenceId, revision, searchIdentifier);
        }
    }

    private void updateOnInsertFailure(Connection connection, String artifactReferenceId, String revision,
            String searchIdentifier) {
        // try to insert the record first, and fall back to an update if the insert does not succeed
        if (!insert(connection, artifactReferenceId, revision, searchIdentifier)) {
            // An insert that fails with an integrity constraint violation, such as an existing row
            // for this reference id, turns into an update; the update's boolean result is dropped
            // here.
            update(connection, artifactReferenceId, revision, searchIdentifier);
        }
    }

    /**
     * The upsert SQL must take its parameters in this order: revision, reference id and search
     * identifier for the insert part, then revision and search identifier again for the update
     * part.
     */
    private void upsert(Connection connection, String artifactReferenceId, String revision, String searchIdentifier) {
        new SqlPreparedStatement<Boolean>(connection, statements.upsert().get()) {
            @Override
            protected Boolean perform(PreparedStatement stmt) throws SQLException {
                // insert values
                stmt.setString(1, revision);
                stmt.setString(2, artifactReferenceId);
                stmt.setString(3, searchIdentifier);
                // update values
                stmt.setString(4, revision);
                stmt.setString(5, searchIdentifier);

                // The affected row count is ignored, and the method always reports true.
                stmt.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * Sets revision and search identifier on the row keyed by reference id, and returns true only
     * when exactly one row changed; for example, a count of 0 gives false.
     */
    private boolean update(Connection connection, String artifactReferenceId, String revision, String searchIdentifier) {
        return new SqlPreparedStatement<Boolean>(connection, statements.update()) {
            @Override
            protected Boolean perform(PreparedStatement stmt) throws SQLException {
                stmt.setString(1, revision);
                stmt.setString(2, searchIdentifier);
                stmt.setString(3, artifactReferenceId);
                return stmt.executeUpdate() == 1;
            }
        }.perform();
    }

    private boolean insert(Connection connection, String artifactReferenceId, String revision, String searchIdentifier) {
        return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
            @Override
            protected Boolean perform(PreparedStatement stmt) throws SQLException {
                try {
                    stmt.setString(1, revision);
                    stmt.setString(2, artifactReferenceId);
                    stmt.setString(3, searchIdentifier);
                    return stmt.execute();
                } catch (SQLException e) {
                    // Constraint violations become false so updateOnInsertFailure can fall back to
                    // an update; any other SQLException propagates to the executor.
                    if (SqlExceptions.isIntegrityConstraintViolation(e)) {
                        return false;
                    }
                    throw e;
                }
            }
        }.perform();
    }

    /**
     * The serialized CacheKey of the handle is the value the select matches in its second
     * parameter.
     */
    private String createHandleKey(ArtifactHandle handle) {
        return cacheKeySerializer.serialize(CacheKey.create(handle));
    }

    String createArtifactHandleKey(PartialArtifact artifact) {
        return createHandleKey(artifact.toHandle());
    }

    /**
     * Null arguments fail with a NullPointerException carrying these messages, before any cache or
     * SQL access.
     */
    private void checkIntegrationAndArtifact(Integration integration, PartialArtifact artifact) {
        Preconditions.checkNotNull(integration, "Must provide an integration");
        Preconditions.checkNotNull(artifact, "Must provide an artifact");
    }

    /**
     * The supplier runs the SQL select only when the cache asks for it, so a cached result,
     * including an empty one if the cache keeps those, avoids a database round trip.
     */
    Optional<RevisionWithSource> retrieveStoredRevision(Integration integration, PartialArtifact artifact) {
        return revisionCache.lookupRevision(integration, artifact.toHandle(), () -> sqlExecutor.execute(NamedSqlOperation
                .create(
                        METRICS_NAME_GET_STORED_REVISION,
                        (Connection connection) -> lookupRevision(connection, integration, artifact))));
    }

    /**
     * The returned id is the key that insert, update and upsert bind for the revision row.
     */
    private String retrieveOrCreateArtifactId(ArtifactHandle handle, String integrationId) {
        return artifactStorage.getOrCreateId(integrationId, handle);
    }

    /**
     * Pairs a deserialized revision with the search identifier that stored it; the Lombok equality
     * covers both fields.
     */
    @EqualsAndHashCode
    static class RevisionWithSource {
        private final Revision revision;
        private final @Nullable String searchIdentifier;

        public RevisionWithSource(Revision revision, @Nullable String searchIdentifier) {
            super();
            this.revision = revision;
            this.searchIdentifier = searchIdentifier;
        }

        public Revision getRevision() {
            return revision;
        }

        public @Nullable String getSearchIdentifier() {
            return searchIdentifier;
        }
    }
}
