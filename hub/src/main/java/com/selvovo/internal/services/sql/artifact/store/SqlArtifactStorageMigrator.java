/*
 * Rewrites stored artifact state rows. Each selected row is read into an entry, and its artifact
 * and logical artifact are written back in freshly serialized form. readEntry decodes a joined row
 * whose columns follow the SELECT in SqlArtifactStorageMigratorStatements. populateUpdateStatement
 * binds the parameters of that class's UPDATE, and populateDeleteStatement binds its DELETE. Each
 * payload is kept in a pair of columns, so reads and writes both go through
 * DualColumnStringStorage with matching column positions.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.sql.SqlArtifactSerializationService;
import com.selvovo.hub.artifact.sql.SqlLogicalArtifactSerializationService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Migrates stored artifacts.
 *
 * The ARTIFACT_STATE table is only migrated when a ARTIFACT_REFERENCE is found with an integrationId matching any of the integrationIds
 */
@Component
class SqlArtifactStorageMigrator extends SqlStorageServiceMigrator<SqlArtifactStorageMigratorEntry> {

    /**
     * Decodes and re-encodes the artifact payload with the same service, so each row comes out in
     * whatever form its serialize method produces.
     */
    private final SqlArtifactSerializationService artifactSerializationService;
    private final SqlLogicalArtifactSerializationService logicalArtifactSerializationService;
    /**
     * Used only for reading: the handle is decoded into the entry but never written back by the
     * update.
     */
    private final ArtifactHandleSerializer artifactHandleSerializer;
    /**
     * Maps one string onto a small/large column pair, for both reads and writes.
     */
    private final DualColumnStringStorage dualColumnStringStorage;

    @Inject
    SqlArtifactStorageMigrator(SqlOperationExecutor sqlExecutor,
            SqlArtifactSerializationService artifactSerializationService,
            SqlLogicalArtifactSerializationService logicalArtifactSerializationService,
            ArtifactHandleSerializer artifactHandleSerializer, DualColumnStringStorage dualColumnStringStorage,
            TransactionalDataSource dataSource, SqlPipelineFactory sqlPipelineFactory) {
        super(sqlExecutor, dataSource, sqlPipelineFactory);
        this.artifactSerializationService = artifactSerializationService;
        this.logicalArtifactSerializationService = logicalArtifactSerializationService;
        this.artifactHandleSerializer = artifactHandleSerializer;
        this.dualColumnStringStorage = dualColumnStringStorage;
    }

    @Override
    protected SqlArtifactStorageMigratorEntry readEntry(ResultSet resultSet) throws SQLException {
        String artifactReferenceId = resultSet.getString(1);
        String serializedArtifactHandle = resultSet.getString(2);
        String integrationId = resultSet.getString(3);
        // Columns 4 and 5 are the small and large artifact columns, and 6 and 7 the logical ones.
        // If the helper yields null for a pair, checkNotNull fails the read with a
        // NullPointerException.
        String serializedArtifact = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 4, 5));
        String serializedLogicalArtifact = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 6, 7));

        // Every row is fully deserialized here, so any exception thrown by these deserializers
        // propagates out of readEntry.
        ArtifactHandle artifactHandle = artifactHandleSerializer.deserialize(serializedArtifactHandle);
        Artifact artifact = artifactSerializationService.deserialize(serializedArtifact);
        LogicalArtifact logicalArtifact = logicalArtifactSerializationService.deserialize(serializedLogicalArtifact);

        // Entries built here are never marked for deletion. The integration id and handle are
        // carried along but are not written by the update.
        return new SqlArtifactStorageMigratorEntry(false, artifactReferenceId, artifactHandle, integrationId, artifact,
                logicalArtifact);
    }

    /**
     * Binds the five UPDATE parameters: positions 1-2 take the artifact pair, 3-4 the logical
     * artifact pair, and 5 the reference id in the WHERE clause.
     */
    @Override
    protected void populateUpdateStatement(PreparedStatement statement, SqlArtifactStorageMigratorEntry entry) throws SQLException {
        String serializedArtifact = artifactSerializationService.serialize(entry.artifact);
        String serializedLogicalArtifact = logicalArtifactSerializationService.serialize(entry.logicalArtifact);

        dualColumnStringStorage.setValue(statement, 1, 2, serializedArtifact);
        dualColumnStringStorage.setValue(statement, 3, 4, serializedLogicalArtifact);

        statement.setString(5, entry.artifactReferenceId);
    }

    /**
     * The DELETE has a single parameter, the artifact reference id, so every ARTIFACT_STATE row
     * for that reference is removed.
     */
    @Override
    protected void populateDeleteStatement(PreparedStatement statement, SqlArtifactStorageMigratorEntry entry) throws SQLException {
        statement.setString(1, entry.artifactReferenceId);
    }

}
