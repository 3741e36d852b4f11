/*
 * Stores associations between two artifact handles within an integration, recording each link as
 * association rows tied to a pair record. Creation first resolves or creates an artifact reference
 * id for each handle. Then, in one executor operation, it creates the pair through the pair
 * storage service and inserts the association rows with the returned pair id. Lookups match rows
 * by integration id and a serialized cache key of the handle, and they build ArtifactAssociation
 * values from the other side's serialized handle and a flag column. Deletion collects the pair ids
 * linked to a handle and hands them to the pair storage service.
 */
package com.selvovo.internal.hub.association.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactAssociationStorageService implements ArtifactAssociationStorageService {

    /**
     * The metric names below are children of this class-based name, one per operation group.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlArtifactAssociationStorageService.class);
    /**
     * Shared by create and createWithArtifacts, so both are recorded under one metric.
     */
    private static final MetricsName METRICS_NAME_CREATE = MetricsName.name(BASE_METRICS_NAME, "create");
    private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_METRICS_NAME, "retrieve");
    private static final MetricsName METRICS_NAME_RETRIEVE_ALL = MetricsName.name(BASE_METRICS_NAME, "retrieveAll");
    private static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_METRICS_NAME, "delete");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlArtifactAssociationStorageStatements statements;
    /**
     * Produces the string key that lookups bind in place of the handle; see
     * createArtifactHandleKey.
     */
    private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
    private final ArtifactHandleSerializer handleSerializer;
    private final SqlArtifactReferenceStorageService artifactReferenceStorageService;
    private final SqlArtifactAssociationPairStorageService pairStorageService;

    @Inject
    SqlArtifactAssociationStorageService(SqlOperationExecutor sqlExecutor,
            SqlArtifactAssociationStorageStatements statements, ArtifactHandleSerializer handleSerializer,
            SqlArtifactReferenceStorageService artifactReferenceStorageService,
            SqlArtifactAssociationPairStorageService pairStorageService) {
        this.sqlExecutor = checkNotNull(sqlExecutor);
        this.statements = checkNotNull(statements);
        this.handleSerializer = checkNotNull(handleSerializer);
        this.artifactReferenceStorageService = artifactReferenceStorageService;
        this.pairStorageService = pairStorageService;
    }

    @Override
    public void create(Integration integration, ArtifactHandle handle1, ArtifactHandle handle2)
            throws DuplicateEntityException {
        checkNotNull(integration, "Must provide integration");
        checkNotNull(handle1, "Must provide handle1");
        checkNotNull(handle2, "Must provide handle2");

        // Reference ids are resolved before the SQL operation starts, through the reference
        // storage service, which is not handed the connection used below.
        String id1 = getOrCreateIdForHandle(integration.getId(), handle1);
        String id2 = getOrCreateIdForHandle(integration.getId(), handle2);

        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_CREATE, connectionObject -> {

            Connection connection = connectionObject;

            // create pair
            String pairId;
            // The pair is created first because its id is the third parameter of both association
            // rows inserted next.
            pairId = pairStorageService.create(connection, integration, handle1, handle2);

            // create association for pair
            insert(connection, id1, id2, pairId);

            // The executor operation needs a result; create discards it.
            return true;
        }));
    }

    @Override
    public void createWithArtifacts(Integration integration, Artifact artifact1, Artifact artifact2)
            throws DuplicateEntityException {
        checkNotNull(integration, "Must provide integration");
        checkNotNull(artifact1, "Must provide artifact1");
        checkNotNull(artifact2, "Must provide artifact2");

        ArtifactHandle handle1 = artifact1.toHandle();
        ArtifactHandle handle2 = artifact2.toHandle();
        String id1 = getOrCreateIdForHandle(integration.getId(), handle1);
        String id2 = getOrCreateIdForHandle(integration.getId(), handle2);

        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_CREATE, connectionObject -> {

            Connection connection = connectionObject;

            // create pair
            String pairId;
            // Unlike create, the pair service gets only the two artifacts here and not the
            // integration.
            pairId = pairStorageService.createWithArtifacts(connection, artifact1, artifact2);

            // create association for pair
            insert(connection, id1, id2, pairId);

            return true;
        }));
    }

    private String getOrCreateIdForHandle(String integrationId, ArtifactHandle handle) {
        return artifactReferenceStorageService.getOrCreateId(integrationId, handle);
    }

    /**
     * Writes the association in both directions with one prepared statement: for reference ids A
     * and B and pair P it inserts (A, B, P) and then (B, A, P), so a lookup starting from either
     * handle reaches the same pair.
     */
    private void insert(Connection connection, String artifactReferenceId1, String artifactReferenceId2, String pairId) {
        new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, artifactReferenceId1);
                statement.setString(2, artifactReferenceId2);
                statement.setString(3, pairId);
                statement.executeUpdate();

                // Rebinding all three parameters reuses the same statement for the mirrored row
                // instead of preparing it twice.
                statement.setString(1, artifactReferenceId2);
                statement.setString(2, artifactReferenceId1);
                statement.setString(3, pairId);
                statement.executeUpdate();

                return true;
            }
        }.perform();
    }

    @Override
    public Optional<ArtifactAssociation> retrieve(Integration integration, ArtifactHandle handle) {
        checkIntegration(integration);
        checkHandle(handle);

        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, connectionObject -> {

            Connection connection = connectionObject;

            Optional<ArtifactAssociation> result = new SingleValueSqlPreparedStatement<ArtifactAssociation>(connection,
                    statements.select()) {

                @Override
                protected Optional<ArtifactAssociation> perform(PreparedStatement statement) throws SQLException {
                    statement.setString(1, integration.getId());
                    // The handle is matched through its serialized cache key, not through the
                    // handle serializer's form.
                    statement.setString(2, createArtifactHandleKey(handle));
                    return super.perform(statement);
                }

                @Override
                protected ArtifactAssociation createValue(ResultSet resultSet) throws SQLException {
                    // Column 2 holds the serialized handle on the other side of the association,
                    // and column 3 holds an integer flag that becomes true for any non-zero value;
                    // the looked-up handle is reused as the first side rather than read back.
                    return new ArtifactAssociation(handle, handleSerializer.deserialize(resultSet.getString(2)),
                            resultSet.getInt(3) != 0);
                }

            }.perform();

            return result;
        }));

    }

    @Override
    public List<ArtifactAssociation> retrieveAll(ArtifactHandle handle) {
        // Only the handle is checked because only the handle key is bound below, with no
        // integration id, unlike retrieve.
        checkHandle(handle);

        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE_ALL, connectionObject -> {
            Connection connection = connectionObject;
            return retrieveAll(connection, handle);
        }));
    }

    private List<ArtifactAssociation> retrieveAll(Connection connection, ArtifactHandle handle) {
        // The key is computed once, outside the anonymous statement class, which captures it.
        String handleKey = createArtifactHandleKey(handle);
        // The statement's result list is copied into a new list through the stream collection
        // before it is returned.
        return new MultiValueSqlPreparedStatement<ArtifactAssociation>(connection, statements.selectAllForHandle()) {

            @Override
            protected List<ArtifactAssociation> perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, handleKey);
                return super.perform(statement);
            }

            @Override
            protected ArtifactAssociation createValue(ResultSet resultSet) throws SQLException {
                return new ArtifactAssociation(handle, handleSerializer.deserialize(resultSet.getString(2)),
                        resultSet.getInt(3) != 0);
            }

        }.perform().stream().collect(Collectors.toList());
    }

    @Override
    public void delete(Integration integration, ArtifactHandle handle) {
        checkIntegration(integration);
        checkHandle(handle);

        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE, connectionObject -> {
            Connection connection = connectionObject;

            // If any pairs exist for this handle, delete them
            List<String> pairs = getAssociatedPairIds(connection, integration.getId(), handle);
            // With no linked pairs the pair service is not called at all.
            if (!pairs.isEmpty()) {
                // Removal goes through the pair storage service with the collected ids; this
                // method issues no delete on the association statements itself.
                pairStorageService.delete(connection, pairs);
            }

            return true;
        }));

    }

    private List<String> getAssociatedPairIds(Connection connection, String integrationId, ArtifactHandle handle) {
        return new MultiValueSqlPreparedStatement<String>(connection, statements.selectAssociatedPairIds()) {

            @Override
            protected List<String> perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, integrationId);
                statement.setString(2, createArtifactHandleKey(handle));
                return super.perform(statement);
            }

            @Override
            protected String createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getString(1);
            }

        }.perform().stream().collect(Collectors.toList());
    }

    /**
     * Wraps the handle in a CacheKey and serializes it; each handle lookup in this class matches
     * rows by this string, so changing it changes which stored rows are found.
     */
    String createArtifactHandleKey(ArtifactHandle artifactHandle) {
        return cacheKeySerializer.serialize(CacheKey.create(artifactHandle));
    }

    /**
     * Guava's checkNotNull throws NullPointerException with the given message when the argument is
     * null.
     */
    private void checkIntegration(Integration integration) {
        checkNotNull(integration, "Must provide integration");

    }

    private void checkHandle(ArtifactHandle handle) {
        checkNotNull(handle, "Must provide handle");

    }
}
