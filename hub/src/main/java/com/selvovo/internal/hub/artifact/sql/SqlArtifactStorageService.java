/*
 * Stores, reads, lists and deletes artifacts and their logical artifacts in SQL tables, scoped by
 * integration. Each public operation checks its arguments and then runs a named operation through
 * the SQL executor, which supplies the connection and records metrics under a name derived from
 * this class. All SQL text comes from the statements object. Writes and flag updates find their
 * row by an artifact reference id from the reference storage service; reads and deletes bind the
 * integration id plus a key serialized from the handle. Artifact and logical-artifact strings are
 * spread over two columns by the dual-column storage, and process flags are kept as Gson JSON.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.MigrationArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifact.StoredArtifactFactory;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.artifact.sql.SqlArtifactSerializationService;
import com.selvovo.hub.artifact.sql.SqlLogicalArtifactSerializationService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * <p>
 * SQL-based implementation of {@link com.selvovo.hub.artifact.ArtifactStorageService} that relies on a
 * {@link SqlOperationExecutor} and a {@link SqlArtifactStorageStatements}.
 * </p>
 */
@Component
public class SqlArtifactStorageService implements ArtifactStorageService, MigrationArtifactStorageService {
    /**
     * Root metrics name; every per-operation name below is derived from it, so all timings for
     * this service share one prefix.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactStorageService.class);

    private static final MetricsName METRICS_NAME_RETRIEVE_LOGICAL_ARTIFACT = MetricsName.name(BASE_METRICS_NAME,
            "retrieveLogicalArtifact");

    private static final MetricsName METRICS_NAME_RETRIEVE_ARTIFACT = MetricsName.name(BASE_METRICS_NAME,
            "retrieveArtifact");

    private static final MetricsName METRICS_NAME_UPSERT = MetricsName.name(BASE_METRICS_NAME, "upsert");

    private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");

    private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");

    private static final MetricsName METRICS_NAME_DELETE_ARTIFACT = MetricsName.name(BASE_METRICS_NAME,
            "deleteArtifact");

    private static final MetricsName METRICS_NAME_LIST_ARTIFACTS = MetricsName.name(BASE_METRICS_NAME, "listArtifacts");

    private static final MetricsName METRICS_NAME_FETCH_PROCESS_FLAGS = MetricsName.name(BASE_METRICS_NAME,
            "fetchArtifactProcessFlags");

    private static final MetricsName METRICS_NAME_ADD_PROCESS_FLAGS = MetricsName.name(BASE_METRICS_NAME,
            "addArtifactProcessFlags");

    private static final MetricsName METRICS_NAME_REMOVE_PROCESS_FLAGS = MetricsName.name(BASE_METRICS_NAME,
            "removeArtifactProcessFlags");

    private final SqlOperationExecutor sqlExecutor;
    /**
     * Supplies the SQL for every statement here; the parameter and column positions bound in this
     * class must match the placeholders and select lists it returns.
     */
    private final SqlArtifactStorageStatements statements;
    private final SqlLogicalArtifactSerializationService logicalArtifactSerializationService;
    /**
     * Used only by createArtifactHandleKey to turn a handle into the string key that reads and
     * deletes bind.
     */
    private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
    private final SqlArtifactSerializationService artifactSerializationService;
    private final ArtifactHandleSerializer artifactHandleSerializer;
    private final StoredArtifactFactory storedArtifactFactory;
    /**
     * Shared by updateProcessFlagField, which writes flag sets as JSON, and retrieveProcessFlags,
     * which parses them back, so both sides use the same format.
     */
    private final Gson gson = new GsonBuilder().create();
    /**
     * Reads and writes one logical string through a pair of parameter or column positions; every
     * serialized artifact and logical artifact here uses two adjacent indexes.
     */
    private final DualColumnStringStorage dualColumnStringStorage;

    /**
     * Maps an integration id and handle to the reference id that update, insert, upsert and flag
     * updates use as their row key.
     */
    private final SqlArtifactReferenceStorageService artifactReferenceStorageService;

    @Inject
    public SqlArtifactStorageService(SqlOperationExecutor sqlExecutor, SqlArtifactStorageStatements statements,
            SqlArtifactSerializationService artifactSerializer,
            SqlLogicalArtifactSerializationService logicalArtifactSerializer,
            ArtifactHandleSerializer artifactHandleSerializer, StoredArtifactFactory storedArtifactFactory,
            DualColumnStringStorage dualColumnStringStorage,
            SqlArtifactReferenceStorageService artifactReferenceStorageService) {
        super();
        this.sqlExecutor = sqlExecutor;
        this.statements = statements;
        this.artifactSerializationService = artifactSerializer;
        this.logicalArtifactSerializationService = logicalArtifactSerializer;
        this.artifactHandleSerializer = artifactHandleSerializer;
        this.storedArtifactFactory = storedArtifactFactory;
        this.dualColumnStringStorage = dualColumnStringStorage;
        this.artifactReferenceStorageService = artifactReferenceStorageService;
    }

    /**
     * Returns an empty Optional when no row matches the integration and handle; the
     * connection-level overload does the query inside one named operation.
     */
    public Optional<LogicalArtifact> retrieveLogicalArtifact(final Integration integration,
            final ArtifactHandle artifactHandle) {
        checkArtifactHandle(artifactHandle);
        checkIntegration(integration);
        return sqlExecutor
                .execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_LOGICAL_ARTIFACT,
                        (Connection connection) -> {
                            return retrieveLogicalArtifact(connection, integration, artifactHandle);
                        }));
    }

    /**
     * Runs the lookup in a single named operation and returns the artifact already wrapped as a
     * StoredArtifact for the requested handle.
     */
    @Override
    public Optional<StoredArtifact> retrieveArtifact(final Integration integration,
            final ArtifactHandle artifactHandle) {
        checkArtifactHandle(artifactHandle);
        checkIntegration(integration);
        return sqlExecutor
                .execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_ARTIFACT, (Connection connection) -> {
                    return retrieveArtifact(connection, integration, artifactHandle);
                }));
    }

    /**
     * The row is keyed by the artifact's own handle. getOrCreateId runs before the write, so a
     * reference id exists for insertOrUpdate, which then runs its statements as one or more
     * separate executor operations.
     */
    public void store(Integration integration, Artifact artifact, LogicalArtifact logicalArtifact) {
        Preconditions.checkNotNull(artifact, "Must provide an artifact.");
        checkIntegration(integration);
        Preconditions.checkNotNull(logicalArtifact, "Must provide a logicalArtifact.");
        ArtifactHandle incomingArtifactHandle = artifact.toHandle();
        String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(integration.getId(),
                incomingArtifactHandle);
        insertOrUpdate(artifactReferenceId, artifact, logicalArtifact);
    }

    /**
     * The row is keyed by the caller's handle, not the artifact's, so an artifact whose handle
     * changed can still overwrite its earlier entry. The write happens first and the cleanup
     * delete runs afterward as its own operation.
     */
    public void store(Integration integration, ArtifactHandle artifactHandle, Artifact artifact,
            LogicalArtifact logicalArtifact) {
        Preconditions.checkNotNull(artifact, "Must provide an artifact.");
        checkIntegration(integration);
        Preconditions.checkNotNull(logicalArtifact, "Must provide a logicalArtifact.");
        Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle.");
        String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(integration.getId(), artifactHandle);
        insertOrUpdate(artifactReferenceId, artifact, logicalArtifact);
        // delete any old handles if present -- key is stable but the handle may have changed
        if (!(artifactHandle.equals(artifact.toHandle()))) {
            // Runs only when the handles differ, so the row just written under artifactHandle is
            // not removed by this call.
            delete(integration, artifact.toHandle());
        }
    }

    /**
     * Deleting a handle that has no row is not treated as an error, because the inner delete
     * ignores the affected-row count and the operation always yields true.
     */
    public void delete(final Integration integration, final ArtifactHandle artifactHandle) {
        checkIntegration(integration);
        checkArtifactHandle(artifactHandle);
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE_ARTIFACT, (Connection connection) -> {
            delete(connection, integration, artifactHandle);
            return true;
        }));
    }

    /**
     * Both the total count and the requested rows are read within one named operation on the same
     * connection. A pageSize of zero passes the checks; negative values throw
     * IllegalArgumentException.
     */
    public Page<StoredArtifact> list(final Integration integration, int offset, int pageSize) {
        checkIntegration(integration);
        Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
        Preconditions.checkArgument(pageSize >= 0, "pageSize must be >= 0");
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST_ARTIFACTS, (Connection connection) -> {
            return Page.create(count(connection, integration), offset, list(connection, integration, offset, pageSize));
        }));
    }

    /**
     * Falls back to an empty set when the executor result is empty, so callers always get a set
     * and never an Optional.
     */
    public EnumSet<ProcessFlag> retrieveProcessFlags(Integration integration, ArtifactHandle artifactHandle) {
        checkIntegration(integration);
        return sqlExecutor.execute(NamedSqlOperation
                .create(METRICS_NAME_FETCH_PROCESS_FLAGS,
                        connection -> retrieveProcessFlags(connection, integration, artifactHandle)))
                .orElse(EnumSet.noneOf(ProcessFlag.class));
    }

    /**
     * A read-modify-write inside one named operation. For example, if the stored flags are {A} and
     * A is added again, addAll returns false and nothing is written. If B is added, {A, B} is
     * written back as JSON.
     */
    public void addProcessFlags(final Integration integration, final ArtifactHandle handle,
            final ProcessFlag firstFlag,
            final ProcessFlag... otherFlags) {
        checkIntegration(integration);
        Preconditions.checkNotNull(handle, "Must provide an ArtifactHandle.");
        Preconditions.checkNotNull(firstFlag, "Must provide firstFlag");
        // Resolved before the SQL operation starts, so the flag update has a reference id to
        // target even for a handle seen for the first time.
        final String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(integration.getId(), handle);
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_ADD_PROCESS_FLAGS, (Connection connection) -> {
            EnumSet<ProcessFlag> existingProcessFlags = retrieveProcessFlags(connection, integration, handle)
                    .orElse(EnumSet.noneOf(ProcessFlag.class));
            // EnumSet.of collapses repeated flags and throws NullPointerException if any element
            // of otherFlags is null.
            if (existingProcessFlags.addAll(EnumSet.of(firstFlag, otherFlags))) {
                return updateProcessFlagField(connection, artifactReferenceId, existingProcessFlags);
            }
            return true;
        }));

    }

    /**
     * Mirrors addProcessFlags. When no row or no stored flags exist, the starting set is empty,
     * removeAll returns false, and no update statement is issued.
     */
    public void removeProcessFlags(final Integration integration, final ArtifactHandle handle,
            final ProcessFlag firstFlag,
            final ProcessFlag... otherFlags) {
        checkIntegration(integration);
        Preconditions.checkNotNull(handle, "Must provide an ArtifactHandle.");
        Preconditions.checkNotNull(firstFlag, "Must provide firstFlag");
        final String artifactReferenceId = artifactReferenceStorageService.getOrCreateId(integration.getId(), handle);
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_PROCESS_FLAGS, (Connection connection) -> {
            EnumSet<ProcessFlag> existingProcessFlags = retrieveProcessFlags(connection, integration, handle)
                    .orElse(EnumSet.noneOf(ProcessFlag.class));
            if (existingProcessFlags.removeAll(EnumSet.of(firstFlag, otherFlags))) {
                return updateProcessFlagField(connection, artifactReferenceId, existingProcessFlags);
            }
            return true;
        }));
    }

    /**
     * Writes the whole set, not a difference, as JSON into parameter 1 and binds the reference id
     * as parameter 2. It returns true only when executeUpdate reports exactly one affected row.
     */
    private boolean updateProcessFlagField(Connection connection, final String artifactReferenceId,
            final EnumSet<ProcessFlag> flags) {
        return new SqlPreparedStatement<Boolean>(connection, statements.updateArtifactProcessFlags()) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, gson.toJson(flags));
                statement.setString(2, artifactReferenceId);
                return (statement.executeUpdate() == 1);
            }
        }.perform();
    }

    /**
     * Distinguishes two cases. The Optional is empty when the query yields no value, but it is
     * present with an empty set when the row exists and its flag column is SQL NULL.
     */
    protected Optional<EnumSet<ProcessFlag>> retrieveProcessFlags(Connection connection, final Integration integration,
            final ArtifactHandle artifactHandle) {
        return new SingleValueSqlPreparedStatement<EnumSet<ProcessFlag>>(connection,
                statements.selectArtifactProcessFlags()) {
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, integration.getId());
                statement.setString(2, createArtifactHandleKey(artifactHandle));
            }

            @Override
            protected EnumSet<ProcessFlag> createValue(ResultSet resultSet) throws SQLException {
                // Guards against a NULL column so Gson is never asked to parse a null string.
                return Optional.ofNullable(resultSet.getString(1)).map(this::marshallProcessFlags)
                        .orElse(EnumSet.noneOf(ProcessFlag.class));
            }

            private EnumSet<ProcessFlag> marshallProcessFlags(String strFlag) {
                // The TypeToken keeps the generic element type, which Gson needs to rebuild an
                // EnumSet of ProcessFlag instead of a raw collection.
                return gson.fromJson(strFlag, new TypeToken<EnumSet<ProcessFlag>>() {
                }.getType());
            }
        }.perform();
    }

    protected Optional<LogicalArtifact> retrieveLogicalArtifact(Connection connection, final Integration integration,
            final ArtifactHandle artifactHandle) {
        // Binds the integration id as parameter 1 and the serialized handle key as parameter 2,
        // the same layout used by the artifact and flag selects.
        return new SingleValueSqlPreparedStatement<LogicalArtifact>(connection, statements.selectLogicalArtifact()) {
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, integration.getId());
                statement.setString(2, createArtifactHandleKey(artifactHandle));
            }

            @Override
            protected LogicalArtifact createValue(ResultSet resultSet) throws SQLException {
                // Columns 1 and 2 together hold one serialized logical artifact. If the storage
                // yields null, checkNotNull throws NullPointerException instead of passing null to
                // the deserializer.
                String serializedLogicalArtifact = Preconditions.checkNotNull(dualColumnStringStorage.getValue(
                        resultSet, 1, 2));
                return logicalArtifactSerializationService.deserialize(serializedLogicalArtifact);
            }
        }.perform();
    }

    protected Optional<StoredArtifact> retrieveArtifact(Connection connection, final Integration integration,
            final ArtifactHandle artifactHandle) {
        return new SingleValueSqlPreparedStatement<Artifact>(connection, statements.selectArtifact()) {
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, integration.getId());
                statement.setString(2, createArtifactHandleKey(artifactHandle));
            }

            @Override
            protected Artifact createValue(ResultSet resultSet) throws SQLException {
                return getArtifact(resultSet, 1, 2);
            }
        }.perform().map(artifact -> storedArtifactFactory.create(artifact, artifactHandle));
    }

    /**
     * Offset and page size go into the SQL text through statements.list; only the integration id
     * is bound. Column 1 holds the serialized handle and columns 2 and 3 hold the artifact. The
     * result is an immutable list in the order the rows arrive.
     */
    private List<StoredArtifact> list(Connection connection, final Integration integration, int offset, int pageSize) {
        return new MultiValueSqlPreparedStatement<Map.Entry<ArtifactHandle, Artifact>>(connection, statements.list(
                offset, pageSize)) {
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, integration.getId());
            }

            @Override
            protected Map.Entry<ArtifactHandle, Artifact> createValue(ResultSet resultSet) throws SQLException {
                ArtifactHandle artifactHandle = getArtifactHandle(resultSet, 1);
                Artifact artifact = getArtifact(resultSet, 2, 3);
                return Maps.immutableEntry(artifactHandle, artifact);
            }
        }.perform().stream().map(entry -> storedArtifactFactory.create(entry.getValue(), entry.getKey()))
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    private int count(Connection connection, final Integration integration) {
        // Always returns a count
        return new SingleValueSqlPreparedStatement<Integer>(connection, statements.countArtifacts()) {
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, integration.getId());
            }

            @Override
            protected Integer createValue(ResultSet resultSet) throws SQLException {
                // By JDBC rules, getInt returns 0 for SQL NULL, so a NULL count also yields zero.
                return resultSet.getInt(1);
            }
        }.perform().orElse(0); // if somehow we get no results back then assume a zero count
    }

    /**
     * Joins the two columns into one string and deserializes it. If the joined value is null,
     * checkNotNull throws NullPointerException.
     */
    private Artifact getArtifact(ResultSet resultSet, int stringArtifactIndex, int clobArtifactIndex)
            throws SQLException {
        String serializedArtifact = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet,
                stringArtifactIndex, clobArtifactIndex));
        return artifactSerializationService.deserialize(serializedArtifact);
    }

    /**
     * A handle is stored in a single column, unlike artifacts, which use a column pair.
     */
    private ArtifactHandle getArtifactHandle(ResultSet resultSet, int serializedArtifactHandleIndex)
            throws SQLException {
        return artifactHandleSerializer.deserialize(resultSet.getString(serializedArtifactHandleIndex));
    }

    /**
     * The affected-row count is ignored, so removing a row that is already gone completes
     * normally.
     */
    private void delete(Connection connection, final Integration integration, final ArtifactHandle artifactHandle) {
        new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, integration.getId());
                statement.setString(2, createArtifactHandleKey(artifactHandle));
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * Reads and deletes all bind this string as parameter 2, so equal handles must serialize to
     * equal keys for their rows to be found. The handle is wrapped in a CacheKey before
     * serialization.
     */
    String createArtifactHandleKey(ArtifactHandle artifactHandle) {
        return cacheKeySerializer.serialize(CacheKey.<ArtifactHandle> create(artifactHandle));
    }

    void insertOrUpdate(final String artifactReferenceId, @Nullable final Artifact artifact,
            final LogicalArtifact logicalArtifact) {
        // The choice is made per call from the statements object. Without an upsert statement, an
        // update that changes no rows returns false, and only then is an insert run. For example,
        // a first store of a new reference id takes the update (0 rows) then insert path.
        if (statements.upsert().isPresent()) {
            upsert(artifactReferenceId, artifact, logicalArtifact);
        } else if (!update(artifactReferenceId, artifact, logicalArtifact)) {
            insert(artifactReferenceId, artifact, logicalArtifact);
        }
    }

    private void upsert(final String artifactReferenceId, @Nullable final Artifact artifact,
            final LogicalArtifact logicalArtifact) {
        // The executeUpdate comparison inside perform does not reach the caller; this operation
        // always yields true.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPSERT, (Connection connection) -> {
            new SqlPreparedStatement<Boolean>(connection, statements.upsert().get()) {

                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // A null artifact is written as an empty string rather than being passed to
                    // the serializer; update and insert do the same.
                    String serializedArtifact = artifact == null ? "" : artifactSerializationService.serialize(artifact);
                    String serializedLogicalArtifact = logicalArtifactSerializationService
                            .serialize(logicalArtifact);
                    // Parameter layout: 1 is the reference id, 2 to 3 and 4 to 5 hold the artifact
                    // and logical artifact for the insert part, and 6 to 9 repeat the same two
                    // values for the update part of the statement.
                    statement.setString(1, artifactReferenceId);
                    dualColumnStringStorage.setValue(statement, 2, 3, serializedArtifact);
                    dualColumnStringStorage.setValue(statement, 4, 5, serializedLogicalArtifact);
                    dualColumnStringStorage.setValue(statement, 6, 7, serializedArtifact);
                    dualColumnStringStorage.setValue(statement, 8, 9, serializedLogicalArtifact);
                    return statement.executeUpdate() == 1;
                }
            }.perform();
            return true;
        }));

    }

    /**
     * Returns true only when exactly one row changed; false is the signal insertOrUpdate uses to
     * fall back to insert.
     */
    boolean update(final String artifactReferenceId, @Nullable final Artifact artifact,
            final LogicalArtifact logicalArtifact) {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, (Connection connection) -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.update()) {

                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    String serializedArtifact = artifact == null ? "" : artifactSerializationService.serialize(artifact);
                    String serializedLogicalArtifact = logicalArtifactSerializationService
                            .serialize(logicalArtifact);
                    dualColumnStringStorage.setValue(statement, 1, 2, serializedArtifact);
                    dualColumnStringStorage.setValue(statement, 3, 4, serializedLogicalArtifact);
                    // The reference id is bound last, after the four value positions, matching
                    // statements.update.
                    statement.setString(5, artifactReferenceId);
                    return statement.executeUpdate() == 1;
                }
            }.perform();
        }));
    }

    /**
     * The reference id is bound first, followed by the artifact pair and the logical-artifact
     * pair. The operation yields true whatever row count executeUpdate reports.
     */
    void insert(final String artifactReferenceId, @Nullable final Artifact artifact,
            final LogicalArtifact logicalArtifact) {
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, (Connection connection) -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    statement.setString(1, artifactReferenceId);
                    String serializedArtifact = artifact == null ? "" : artifactSerializationService.serialize(artifact);
                    String serializedLogicalArtifact = logicalArtifactSerializationService
                            .serialize(logicalArtifact);
                    dualColumnStringStorage.setValue(statement, 2, 3, serializedArtifact);
                    dualColumnStringStorage.setValue(statement, 4, 5, serializedLogicalArtifact);
                    statement.executeUpdate();
                    return true;
                }
            }.perform();
        }));
    }

    /**
     * Throws NullPointerException with the given message when integration is null; every public
     * method calls this before touching the database.
     */
    private void checkIntegration(Integration integration) {
        Preconditions.checkNotNull(integration, "Must provide an integration.");
    }

    /**
     * Throws NullPointerException with a message when the handle is null, before any SQL runs.
     */
    private void checkArtifactHandle(ArtifactHandle artifactHandle) {
        Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle.");
    }
}
