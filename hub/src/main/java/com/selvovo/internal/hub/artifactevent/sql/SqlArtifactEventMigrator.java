/*
 * Reads and rewrites ARTIFACT_EVENT rows for the generic SqlStorageServiceMigrator. readEntry
 * decodes one row of the select into an entry, populateUpdateStatement writes an entry back, and
 * populateDeleteStatement binds the id for a delete. Column and parameter positions are tied to
 * SqlArtifactEventMigratorStatements. In the select, positions 1–2 are the small/large event pair,
 * 3 is the changes CLOB, 4–5 are the small/large error pair and 6 is INTEGRATION_ID. The update
 * uses the same order for its first six parameters and takes the row's ID as parameter 7.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.serialization.ApplicationErrorSerializer;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.internal.hub.artifactevent.sql.serialization.SqlArtifactEventSerializationService;
import com.selvovo.services.artifact.serialization.ArtifactChangesSerializer;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventMigrator extends SqlStorageServiceMigrator<SqlArtifactEventMigratorEntry> {

    private final SqlArtifactEventSerializationService eventSerializationService;
    private final ArtifactChangesSerializer artifactChangesSerializer;
    private final ApplicationErrorSerializer errorSerializer;
    private final DualColumnStringStorage dualColumnStringStorage;

    @Inject
    public SqlArtifactEventMigrator(SqlOperationExecutor sqlExecutor,
            SqlArtifactEventSerializationService eventSerializationService,
            ArtifactChangesSerializer artifactChangesSerializer, ApplicationErrorSerializer errorSerializer,
            DualColumnStringStorage dualColumnStringStorage, TransactionalDataSource dataSource,
            SqlPipelineFactory sqlPipelineFactory) {
        super(sqlExecutor, dataSource, sqlPipelineFactory);
        this.eventSerializationService = eventSerializationService;
        this.artifactChangesSerializer = artifactChangesSerializer;
        this.errorSerializer = errorSerializer;
        this.dualColumnStringStorage = dualColumnStringStorage;
    }

    /**
     * Entries read from the database always start unmarked for deletion; only a transformer can
     * return a different entry.
     */
    @Override
    protected SqlArtifactEventMigratorEntry readEntry(ResultSet resultSet) throws SQLException {
        ArtifactEvent event = retrieveEvent(resultSet);
        List<ArtifactChange> artifactChanges = retrieveArtifactChanges(resultSet);
        Optional<ApplicationError> error = createError(resultSet);
        // Column 6 is INTEGRATION_ID, the last column of the select list.
        String integrationId = resultSet.getString(6);
        return new SqlArtifactEventMigratorEntry(event, artifactChanges, error, integrationId, false);
    }

    @Override
    protected void populateUpdateStatement(PreparedStatement statement, SqlArtifactEventMigratorEntry entry)
            throws SQLException {
        String serializedEvent = eventSerializationService.serialize(entry.event);
        String serializedArtifactChanges = artifactChangesSerializer.serialize(entry.artifactChanges);
        // An absent error becomes null, and that null is passed to the dual-column storage for
        // parameters 4 and 5.
        String serializedError = entry.error.map(errorSerializer::serialize).orElse(null);
        dualColumnStringStorage.setValue(statement, 1, 2, serializedEvent);
        // The length passed is the character count of the serialized string that the StringReader
        // supplies.
        statement.setClob(3, new StringReader(serializedArtifactChanges), serializedArtifactChanges.length());
        dualColumnStringStorage.setValue(statement, 4, 5, serializedError);
        statement.setString(6, entry.integrationId);
        // Rows are matched by the event's own id, so parameter 6 can assign a different
        // integration id, as the move store does.
        statement.setString(7, entry.event.getId());
    }

    @Override
    protected void populateDeleteStatement(PreparedStatement statement, SqlArtifactEventMigratorEntry entry)
            throws SQLException {
        // The delete statement has a single placeholder, the event id.
        statement.setString(1, entry.event.getId());
    }

    private ArtifactEvent retrieveEvent(ResultSet resultSet) throws SQLException {
        // The event column pair must hold a value; if both columns are null, this throws
        // NullPointerException and the row cannot be read.
        String serializedEntry = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 1, 2));
        return eventSerializationService.deserialize(serializedEntry);
    }

    private List<ArtifactChange> retrieveArtifactChanges(ResultSet resultSet) throws SQLException {
        // A SQL NULL CLOB reads as an empty change list, so rewriting that row stores the
        // serialized empty list instead of NULL.
        Clob serializedArtifactChanges = resultSet.getClob(3);
        if (serializedArtifactChanges != null) {
            return artifactChangesSerializer.deserialize(SqlClobs.readAndFree(serializedArtifactChanges));
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * A null error pair maps to an empty Optional, so a row without an error is rewritten with
     * null error columns again.
     */
    private Optional<ApplicationError> createError(ResultSet resultSet) throws SQLException {
        String serializedError = dualColumnStringStorage.getValue(resultSet, 4, 5);
        return Optional.ofNullable(serializedError).map(errorSerializer::deserialize);
    }

}
