/*
 * Supplies the row mapping for the generic storage migrator. readEntry turns the six selected
 * columns into an entry, deserializing the handle and treating nonzero integers as true.
 * populateUpdateStatement writes an entry back in the opposite direction, serializing the handle
 * and storing flags as 1 or 0. The two methods must agree on column meaning with the select and
 * update SQL provided by the statements in use.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides the ability to perform migration operations on stored {@link ArtifactReference}s.
 */
@Component
class SqlArtifactReferenceStorageManipulationService extends SqlStorageServiceMigrator<SqlArtifactReferenceEntry> {
    private final ArtifactHandleSerializer artifactHandleSerializer;

    @Inject
    SqlArtifactReferenceStorageManipulationService(SqlOperationExecutor sqlExecutor,
            ArtifactHandleSerializer artifactHandleSerializer, TransactionalDataSource dataSource,
            SqlPipelineFactory sqlPipelineFactory) {
        super(sqlExecutor, dataSource, sqlPipelineFactory);
        this.artifactHandleSerializer = artifactHandleSerializer;
    }

    @Override
    protected SqlArtifactReferenceEntry readEntry(ResultSet resultSet) throws SQLException {
        String id = resultSet.getString(1);
        String integrationId = resultSet.getString(2);
        String artifactHandleKey = resultSet.getString(3);
        ArtifactHandle artifactHandle = artifactHandleSerializer.deserialize(resultSet.getString(4));
        // Any nonzero value counts as true, for example a stored 2 reads as migrating, while only
        // 0 reads as false.
        boolean migrating = resultSet.getInt(5) != 0;
        boolean notFound = resultSet.getInt(6) != 0;
        return new SqlArtifactReferenceEntry(id, integrationId, artifactHandleKey, artifactHandle, migrating, notFound);
    }

    @Override
    protected void populateUpdateStatement(PreparedStatement statement, SqlArtifactReferenceEntry entry)
            throws SQLException {
        String serializedArtifactHandle = artifactHandleSerializer.serialize(entry.artifactHandle);
        statement.setString(1, entry.integrationId);
        statement.setString(2, entry.artifactHandleKey);
        statement.setString(3, serializedArtifactHandle);
        // Writes 1 or 0, the values readEntry turns back into true or false.
        if (entry.migrating) {
            statement.setInt(4, 1);
        } else {
            statement.setInt(4, 0);
        }
        if (entry.notFound) {
            statement.setInt(5, 1);
        } else {
            statement.setInt(5, 0);
        }
        // The ID is bound last, as parameter 6, so the update SQL must put its ID placeholder
        // after the five value placeholders.
        statement.setString(6, entry.id);

    }

}
